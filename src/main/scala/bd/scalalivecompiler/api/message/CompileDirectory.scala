/*
 * Request and result messages for compiling the sources under a directory path given as a plain
 * string. The request passes its shared settings unchanged to CompilationRequest.
 */
package bd.scalalivecompiler.api.message

import akka.actor.ActorRef
import scala.util.Try
import bd.scalalivecompiler.api.CompiledClasses

/**
 * The override vals expose the same values the parent was built with.
 */
class CompileDirectory(
  val directoryWithSources: String,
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
 * Narrows request to CompileDirectory, so a receiver can read directoryWithSources without a cast.
 */
class CompileDirectoryResult(
  override val classes: Try[CompiledClasses],
  override val request: CompileDirectory
) extends CompilationResult(classes, request)
