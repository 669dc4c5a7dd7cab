/*
 * Request and result messages for compiling the script files in one directory; they extend the
 * abstract request and result types and add only fields specific to a directory.
 */
package bd.scriptslivecompiler.api.message

import akka.actor.ActorRef
import bd.scalalivecompiler.api.CompiledClasses
import scala.util.Try

/**
 * Adds the directory path and the file extension of the scripts, and passes the shared parameters
 * unchanged to the CompilationRequest constructor.
 */
class CompileDirectory (
		// fields
		val directoryWithSources: String,
		val scriptFilesExtension: String,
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
 * Narrowing request to CompileDirectory lets a receiver read directoryWithSources from the result
 * without a cast.
 */
class CompileDirectoryResult (
		// fields
		override val classes: Try[CompiledClasses],
		override val request: CompileDirectory
) extends CompilationResult (
		classes,
		request
)
