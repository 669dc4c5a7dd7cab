/*
 * Builds the top-level holder by reading a nested ScriptsCompilerConfig section through that
 * type's own fromTopKey.
 */
package bd.scriptslivecompiler

import com.typesafe.config.Config

object ScriptsLiveCompilerConfig {
  final val topConfigKey = classOf[ScriptsLiveCompilerConfig].getSimpleName

  /**
   * The block passed here must itself contain a ScriptsCompilerConfig section, so via fromTopKey
   * the settings sit two levels deep.
   */
  def apply(c: Config): ScriptsLiveCompilerConfig = {
    val scriptsCompilerConfig = ScriptsCompilerConfig.fromTopKey(c)
    new ScriptsLiveCompilerConfig(
      scriptsCompilerConfig
    )
  }

  def fromTopKey(c: Config): ScriptsLiveCompilerConfig = {
    apply(
      c.getConfig(
        topConfigKey
      )
    )
  }
}

class ScriptsLiveCompilerConfig(
                                 val scriptsCompilerConfig: ScriptsCompilerConfig
                               )
