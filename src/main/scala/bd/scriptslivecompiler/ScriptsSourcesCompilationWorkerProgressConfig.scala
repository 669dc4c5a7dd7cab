/*
 * Parses a config block with required moduleName and stateName strings into an immutable holder.
 * fromTopKey expects that block nested under a key equal to the class's simple name.
 */
package bd.scriptslivecompiler

import com.typesafe.config.Config

object ScriptsSourcesCompilationWorkerProgressConfig {
  final val topConfigKey = classOf[ScriptsSourcesCompilationWorkerProgressConfig].getSimpleName

  final val moduleNameConfigKey = "moduleName"
  final val stateNameConfigKey = "stateName"

  /**
   * Either key missing or non-string makes getString throw, so no instance is built.
   */
  def apply(c: Config): ScriptsSourcesCompilationWorkerProgressConfig = {
    val moduleName = c.getString(moduleNameConfigKey)
    val stateName = c.getString(stateNameConfigKey)
    new ScriptsSourcesCompilationWorkerProgressConfig(
      moduleName,
      stateName
    )
  }

  def fromTopKey(c: Config): ScriptsSourcesCompilationWorkerProgressConfig = {
    apply(
      c.getConfig(
        topConfigKey
      )
    )
  }
}

class ScriptsSourcesCompilationWorkerProgressConfig(val moduleName: String,
                                                    val stateName: String)
