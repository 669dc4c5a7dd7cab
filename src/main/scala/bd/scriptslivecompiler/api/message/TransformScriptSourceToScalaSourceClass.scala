/*
 * Request and result for turning script text into the source of a Scala class, with no timeout or
 * progress listener.
 */
package bd.scriptslivecompiler.api.message

import scala.util.Try

class TransformScriptSourceToScalaSourceClass (
	val scriptSource: String,
	val fileNameWithoutExtension: String,
    val compilationAttachment: Option[Any] = None
) extends Serializable

/**
 * scalaSourceClass holds either the produced source or the failure.
 */
class TransformScriptSourceToScalaSourceClassResult (
	val scalaSourceClass: Try[String],
	val request: TransformScriptSourceToScalaSourceClass
) extends Serializable
