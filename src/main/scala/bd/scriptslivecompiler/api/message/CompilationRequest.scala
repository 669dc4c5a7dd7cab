/*
 * Abstract message types for compilation: a request names the classes to create and holds optional
 * settings, and a result pairs the outcome with the request it answers.
 */
package bd.scriptslivecompiler.api.message

import akka.actor.ActorRef
import bd.scalalivecompiler.api.CompiledClasses
import scala.util.Try

/**
 * Every optional setting defaults to None, and Serializable lets a request be serialized along
 * with its fields.
 */
abstract class CompilationRequest (
		// fields
		val nameOfClassesToCreate: Seq[String],
		val compilationAttachment: Option[Any] = None,
		val cleanWorkDirectoryAfterCompilation: Option[Boolean] = None,
		val timeoutInMilliseconds: Option[Int] = None,
        val progressListener: Option[ActorRef] = None
) extends Serializable

/**
 * classes is a Try, so a failed compilation comes back as a Failure value.
 */
abstract class CompilationResult (
		// fields
		val classes: Try[CompiledClasses],
		val request: CompilationRequest
) extends Serializable
