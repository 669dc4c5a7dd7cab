/*
 * Reads the required module name and state name strings from a Typesafe Config section into a
 * ScalaCompilerProgressConfig.
 */
package bd.scalalivecompiler

import com.typesafe.config.Config

object ScalaCompilerProgressConfig {
  /**
   * The key is the class's simple name, "ScalaCompilerProgressConfig", so renaming the class
   * changes the section that fromTopKey looks up.
   */
  final val topConfigKey = classOf[ScalaCompilerProgressConfig].getSimpleName
  final val moduleNameConfigKey = "moduleName"
  final val stateNameConfigKey = "stateName"

  def apply(c: Config): ScalaCompilerProgressConfig = {
    val moduleName = c.getString(moduleNameConfigKey)
    val stateName = c.getString(stateNameConfigKey)
    new ScalaCompilerProgressConfig(
      moduleName,
      stateName
    )
  }

  def fromTopKey(c: Config): ScalaCompilerProgressConfig = {
    apply(
      c.getConfig(
        topConfigKey
      )
    )
  }
}

class ScalaCompilerProgressConfig(val moduleName: String,
                                  val stateName: String)
