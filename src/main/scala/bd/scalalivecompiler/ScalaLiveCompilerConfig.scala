/*
 * Builds the top-level settings object, which only wraps the compiler settings, from a Typesafe
 * Config.
 */
package bd.scalalivecompiler

import com.typesafe.config.Config

object ScalaLiveCompilerConfig {
  final val topConfigKey = classOf[ScalaLiveCompilerConfig].getSimpleName

  def apply(c: Config): ScalaLiveCompilerConfig = {
    val scalaCompilerConfig = ScalaCompilerConfig.fromTopKey(c)
    new ScalaLiveCompilerConfig(
      scalaCompilerConfig
    )
  }

  /**
   * The config must hold ScalaLiveCompilerConfig.ScalaCompilerConfig, because apply then descends
   * again using the compiler settings' own key.
   */
  def fromTopKey(c: Config): ScalaLiveCompilerConfig = {
    apply(
      c.getConfig(
        topConfigKey
      )
    )
  }
}

class ScalaLiveCompilerConfig(
                               val scalaCompilerConfig: ScalaCompilerConfig
                             )
