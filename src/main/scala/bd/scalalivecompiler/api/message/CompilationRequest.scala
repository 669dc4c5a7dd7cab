/*
 * Defines the base request and result shapes for compilation, both Serializable. A result pairs a
 * Try of compiled classes with the request it answers.
 */
package bd.scalalivecompiler.api.message

import akka.actor.ActorRef
import scala.util.Try
import bd.scalalivecompiler.api.CompiledClasses

/**
 * A setting left as None means the request gives no value for cleanup, timeout or progress
 * listener.
 */
abstract class CompilationRequest(
  val nameOfClassesToCreate: Seq[String],
  val cleanWorkDirectoryAfterCompilation: Option[Boolean] = None,
  val timeoutInMilliseconds: Option[Int] = None,
  val progressListener: Option[ActorRef] = None
) extends Serializable

abstract class CompilationResult(
  val classes: Try[CompiledClasses],
  val request: CompilationRequest
) extends Serializable
