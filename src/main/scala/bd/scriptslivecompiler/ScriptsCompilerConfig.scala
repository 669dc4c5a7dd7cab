package bd.scriptslivecompiler

import bd.scalalivecompiler.{ScalaCompilerConfig, ScalaLiveCompilerConfig}
import com.typesafe.config.{Config, ConfigFactory}

object ScriptsCompilerConfig {

  final val defaultCompilationTimeoutInMilliseconds = None

  final val defaultScalaFileExtension = "scala"

  /**
   * Top Configuration Key for configuration of ScriptsCompiler
   */
  final val topConfigKey: String = classOf[ScriptsCompilerConfig].getSimpleName

  final val defaultCompilationTimeoutInMillisecondsConfigKey = "defaultCompilationTimeoutInMilliseconds"
  final val scalaFileExtensionConfigKey = "scalaFileExtension"

  /**
   * Creates and returns a new ScriptsCompilerConfig by using the configuration under 'topConfigKey' configuration path.
   *
   * Returns a ScriptsCompilerConfig with ScalaCompilerConfig that is under configuration path
   * ScriptsCompilerConfig.ScalaCompilerConfig, if found.
   * @throws Exception if configuration at 'topConfigKey' could not be read (it is badly structured or missing)
   */
  def fromTopKey(c: Config): ScriptsCompilerConfig =
    // Throws if topConfigKey is missing or not an object. The key is the simple class name, so
    // renaming the class changes it.
    ScriptsCompilerConfig.apply(c.getConfig(topConfigKey))

  /**
   * Returns a ScriptsCompilerConfig with ScalaCompilerConfig that is under configuration path
   * ScriptsCompilerConfig.ScalaCompilerConfig, if found.
   * @param c configuration object that is the object under configuration path ScriptsCompilerConfig
   *
   * @throws Exception if the progress configurations under 'c' could not be read (they are badly structured or missing)
   */
  def apply(c: Config): ScriptsCompilerConfig = {
    // Tries to read defaultCompilationTimeoutInMilliseconds
    val defaultCompilationTimeoutInMilliseconds = {
      import com.typesafe.config.ConfigUtils.eventuallyGet
      // Only an absent key falls back to the default; a present value that is not an Int makes
      // this throw.
      eventuallyGet[Int](c, defaultCompilationTimeoutInMillisecondsConfigKey)
    } orElse {
      // None here means no timeout.
      ScriptsCompilerConfig.defaultCompilationTimeoutInMilliseconds
    }

    // Tries to read scalaFileExtension
    val scalaFileExtension = {
      import com.typesafe.config.ConfigUtils.eventuallyGet
      eventuallyGet[String](c, scalaFileExtensionConfigKey)
    }.getOrElse(ScriptsCompilerConfig.defaultScalaFileExtension)

    // Tries to read scalaCompilerConfig
    val scalaCompilerConfig = {
      try {
        // Looked up under c, not under the root configuration.
        ScalaCompilerConfig.fromTopKey(c)
      } catch {
        // Any failure, including a malformed section, falls back to the application's default
        // configuration instead of propagating. That load can itself throw.
        case e: Exception => {
          // Creates an Exception with additional information
          val ee = new Exception("Could not read ScalaCompilerConfig configuration object (that is under configuration path ScriptsLiveCompilerConfig.ScriptsCompilerConfig), reading default one.", e);
          // The failure is only printed to standard error; the caller still gets a config.
          ee.printStackTrace();
          // Reads default ScalaLiveCompilerConfig, to be used
          ScalaLiveCompilerConfig.fromTopKey(ConfigFactory.load()).scalaCompilerConfig
        }
      }
    } // if ScalaCompilerConfig could not be read by using provided Config object, the default ScalaLiveCompilerConfig is used, read from default Config object
    // Unlike the compiler section, the progress sections have no fallback, so a missing or bad one
    // throws out of apply.
    new ScriptsCompilerConfig(
      scalaFileExtension = scalaFileExtension,
      defaultCompilationTimeoutInMilliseconds = defaultCompilationTimeoutInMilliseconds,
      scalaCompilerConfig = scalaCompilerConfig,
      scriptsCompilerProgressConfig = ScriptsCompilerProgressConfig.fromTopKey(c),
      scriptsDirectoryCompilationWorkerProgressConfig = ScriptsDirectoryCompilationWorkerProgressConfig.fromTopKey(c),
      scriptsSourcesCompilationWorkerProgressConfig = ScriptsSourcesCompilationWorkerProgressConfig.fromTopKey(c))

  }

}

/**
 * The default scalaCompilerConfig calls ConfigFactory.load() on every construction that omits it.
 */
class ScriptsCompilerConfig(

  val scalaFileExtension: String = ScriptsCompilerConfig.defaultScalaFileExtension,

  /**
   * Default compilation timeout in milliseconds, None for no timeout
   */
  val defaultCompilationTimeoutInMilliseconds: Option[Int] = ScriptsCompilerConfig.defaultCompilationTimeoutInMilliseconds,

  /**
   * Configuration for Scala Compiler to be used
   */
  val scalaCompilerConfig: ScalaCompilerConfig = ScalaLiveCompilerConfig.fromTopKey(ConfigFactory.load()).scalaCompilerConfig,

  val scriptsCompilerProgressConfig: ScriptsCompilerProgressConfig,
  val scriptsDirectoryCompilationWorkerProgressConfig: ScriptsDirectoryCompilationWorkerProgressConfig,
  val scriptsSourcesCompilationWorkerProgressConfig: ScriptsSourcesCompilationWorkerProgressConfig)
