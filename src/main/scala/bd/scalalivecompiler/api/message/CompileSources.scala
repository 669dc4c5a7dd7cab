/*
 * Request and result messages for compiling ClassSource values held in memory rather than files in
 * a directory. They follow the same shape as CompileDirectory.
 */
package bd.scalalivecompiler.api.message

import akka.actor.ActorRef
import scala.util.Try
import bd.scalalivecompiler.api.CompiledClasses
import bd.scalalivecompiler.api.ClassSource

/**
 * Every optional setting defaults to None, so callers may pass only sources and the class names to
 * create.
 */
class CompileSources(
  val sources: Seq[ClassSource],
  override val nameOfClassesToCreate: Seq[String],
  override val cleanWorkDirectoryAfterCompilation: Option[Boolean] = None,
  override val timeoutInMilliseconds: Option[Int] = None,
  override val progressListener: Option[ActorRef] = None
) extends CompilationRequest(
  nameOfClassesToCreate,
  cleanWorkDirectoryAfterCompilation,
  timeoutInMilliseconds,
  progressListener
)

/**
 * As a case class, this result has structural equality and pattern matching over classes and
 * request.
 */
case class CompileSourcesResult(
  override val classes: Try[CompiledClasses],
  override val request: CompileSources
) extends CompilationResult(classes, request)
