/*
 * Request and result messages for compiling script sources given as values rather than read from a
 * directory, built on the same abstract request and result types.
 */
package bd.scriptslivecompiler.api.message

import akka.actor.ActorRef
import bd.scalalivecompiler.api.CompiledClasses
import bd.scriptslivecompiler.api.ScriptSource
import scala.util.Try

/**
 * The remaining parameters are passed unchanged to CompilationRequest, so code that handles any
 * request sees the same values.
 */
class CompileSources (
		// fields
		val sources: Seq[ScriptSource],
		// CompilationParameters:
		override val nameOfClassesToCreate: Seq[String],
		override val compilationAttachment: Option[Any] = None,
		override val cleanWorkDirectoryAfterCompilation: Option[Boolean] = None,
		override val timeoutInMilliseconds: Option[Int] = None,
        override val progressListener: Option[ActorRef] = None
) extends CompilationRequest (
		nameOfClassesToCreate,
		compilationAttachment,
		cleanWorkDirectoryAfterCompilation,
		timeoutInMilliseconds,
        progressListener
)

/**
 * Typing request as CompileSources lets the original sources be read back from the result without
 * a cast.
 */
class CompileSourcesResult (
		// fields
		override val classes: Try[CompiledClasses],
		override val request: CompileSources
) extends CompilationResult (
		classes,
		request
)
