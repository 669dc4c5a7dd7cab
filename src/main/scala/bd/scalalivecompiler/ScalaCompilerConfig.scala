package bd.scalalivecompiler

import com.typesafe.config.Config

object ScalaCompilerConfig {

  final val defaultCleanWorkDirectoryAfterCompilation = false

  /**
   * Top Configuration Key for configuration of ScalaCompiler
   */
  final val topConfigKey: String = classOf[ScalaCompilerConfig].getSimpleName

  final val workDirectoryConfigKey = "workDirectory"
  final val cleanWorkDirectoryAfterCompilationConfigKey = "cleanWorkDirectoryAfterCompilation"

  /**
   * Takes the parent config; getConfig throws if the section is absent.
   */
  def fromTopKey(c: Config): ScalaCompilerConfig =
    ScalaCompilerConfig.apply(c.getConfig(topConfigKey))

  /**
   * workDirectory and the progress section are required; cleanWorkDirectoryAfterCompilation falls
   * back to its default when absent.
   */
  def apply(c: Config): ScalaCompilerConfig = {
    val cleanWorkDirectoryAfterCompilation = {
      import com.typesafe.config.ConfigUtils.eventuallyGet
      eventuallyGet[Boolean](c, cleanWorkDirectoryAfterCompilationConfigKey)
    }.getOrElse(ScalaCompilerConfig.defaultCleanWorkDirectoryAfterCompilation)

    new ScalaCompilerConfig(
      workDirectory = c.getString(workDirectoryConfigKey),
      cleanWorkDirectoryAfterCompilation = cleanWorkDirectoryAfterCompilation,
      scalaCompilerProgressConfig = ScalaCompilerProgressConfig.fromTopKey(c))
  }

}

class ScalaCompilerConfig(
  /**
   * Directory where the sources to compile are written, one subdirectory per code version
   */
  val workDirectory: String,

  /**
   * Used for requests that leave their own cleanWorkDirectoryAfterCompilation as None
   */
  val cleanWorkDirectoryAfterCompilation: Boolean = ScalaCompilerConfig.defaultCleanWorkDirectoryAfterCompilation,

  val scalaCompilerProgressConfig: ScalaCompilerProgressConfig)
