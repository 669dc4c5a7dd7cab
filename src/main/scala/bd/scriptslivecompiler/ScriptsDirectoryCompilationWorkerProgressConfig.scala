/*
 * Reads required moduleName and stateName strings into an immutable holder; fromTopKey selects the
 * section named after the class and passes it to apply, which reads both keys directly.
 */
package bd.scriptslivecompiler

import com.typesafe.config.Config

object ScriptsDirectoryCompilationWorkerProgressConfig {
  /**
   * Section key tracks the class's simple name, so a rename moves the expected config section.
   */
  final val topConfigKey = classOf[ScriptsDirectoryCompilationWorkerProgressConfig].getSimpleName

  final val moduleNameConfigKey = "moduleName"
  final val stateNameConfigKey = "stateName"

  /**
   * getString throws ConfigException when a key is absent or not a string, so both keys must be
   * present.
   */
  def apply(c: Config): ScriptsDirectoryCompilationWorkerProgressConfig = {
    val moduleName = c.getString(moduleNameConfigKey)
    val stateName = c.getString(stateNameConfigKey)
    new ScriptsDirectoryCompilationWorkerProgressConfig(
      moduleName,
      stateName
    )
  }

  def fromTopKey(c: Config): ScriptsDirectoryCompilationWorkerProgressConfig = {
    apply(
      c.getConfig(
        topConfigKey
      )
    )
  }
}

class ScriptsDirectoryCompilationWorkerProgressConfig(val moduleName: String,
                                                      val stateName: String)
