package com.typesafe.config

object ConfigUtils {

  /**
   * Tries to read an object of type T, from a configuration object
   * @tparam T type of object to read
   * @param c configuration object where is searched
   * @param configKey key for searched object
   * @return an Option object, with the read object or None, if object is not found
   */
  def eventuallyGet[T: reflect.runtime.universe.TypeTag](c: Config, configKey: String): Option[T] = {
    // hasPath is false both for a missing key and for one set to null, so either gives None.
    if (c.hasPath(configKey))
      Some(eventuallyGet[T](configKey, c))
    else
      None
  }

  /**
   * Gets an object of type T, from a configuration object
   * @tparam T type of object to read
   * @param configKey key for searched object
   * @param c configuration object where is searched
   * @return the read object
   */
  protected def eventuallyGet[T: reflect.runtime.universe.TypeTag](configKey: String, c: Config): T = {
    import scala.reflect.runtime.universe._
    (typeOf[T] match {
      // Cases are tried in order. A value type not listed, such as Float, throws MatchError, and
      // the erased cast below does not check AnyRef results against T.
      case x if x <:< typeOf[String] => c.getString(configKey)
      case x if x <:< typeOf[Boolean] => c.getBoolean(configKey)
      case x if x <:< typeOf[Int] => c.getInt(configKey)
      case x if x <:< typeOf[Long] => c.getLong(configKey)
      case x if x <:< typeOf[Double] => c.getDouble(configKey)
      case x if x <:< typeOf[Number] => c.getNumber(configKey)
      case x if x <:< typeOf[AnyRef] => c.getAnyRef(configKey)
    }).asInstanceOf[T]
  }

}
