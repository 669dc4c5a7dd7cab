/*
 * Checks that the shipped configuration loads with its expected values, that a missing required
 * section throws, and that an optional key is read when present.
 */
package bd.scriptslivecompiler

import bd.scalalivecompiler.ScalaLiveCompilerConfig
import com.typesafe.config.{ConfigException, ConfigFactory}
import org.junit.Assert._
import org.junit.Test

class ConfigTest {

  @Test def shippedSettingsLoad(): Unit = {
    val scala = ScalaLiveCompilerConfig.fromTopKey(ConfigFactory.load()).scalaCompilerConfig
    assertTrue(scala.workDirectory.endsWith("/ScalaLiveCompiler"))
    assertFalse(scala.cleanWorkDirectoryAfterCompilation)
    assertEquals("ScalaLiveCompiler", scala.scalaCompilerProgressConfig.moduleName)

    val scripts = ScriptsLiveCompilerConfig.fromTopKey(ConfigFactory.load()).scriptsCompilerConfig
    // The scripts compiler carries its own Scala compiler section with a separate work directory.
    assertTrue(scripts.scalaCompilerConfig.workDirectory.endsWith("/ScriptsLiveCompiler"))
    assertEquals("scala", scripts.scalaFileExtension)
    // No default timeout is shipped.
    assertEquals(None, scripts.defaultCompilationTimeoutInMilliseconds)
    assertEquals("ScriptsLiveCompiler.DirectoryWorker", scripts.scriptsDirectoryCompilationWorkerProgressConfig.moduleName)
    assertEquals("compiling sources", scripts.scriptsSourcesCompilationWorkerProgressConfig.stateName)
  }

  private val shippedScriptsSection =
    ConfigFactory.load().getConfig(ScriptsLiveCompilerConfig.topConfigKey).getConfig(ScriptsCompilerConfig.topConfigKey)

  @Test(expected = classOf[ConfigException.Missing])
  def missingProgressSectionThrows(): Unit =
    // withoutPath removes only the progress subsection, so the failure comes from that required
    // section.
    ScriptsCompilerConfig(shippedScriptsSection.withoutPath(ScriptsSourcesCompilationWorkerProgressConfig.topConfigKey))

  @Test def presentOptionalKeyIsRead(): Unit = {
    // withFallback lets the parsed key win while every other key comes from the shipped section.
    val c = ConfigFactory.parseString("defaultCompilationTimeoutInMilliseconds = 1500").withFallback(shippedScriptsSection)
    assertEquals(Some(1500), ScriptsCompilerConfig(c).defaultCompilationTimeoutInMilliseconds)
  }

}
