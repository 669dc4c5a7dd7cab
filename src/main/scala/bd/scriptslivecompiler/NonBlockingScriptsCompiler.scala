/*
 * Sends compilation requests to a compiler actor with the ask pattern and returns futures narrowed
 * to the result type of each request kind. Each ask takes its timeout from the request, then this
 * instance's default, then Int.MaxValue ms. Close stops the actor with PoisonPill, after which
 * asks get no reply.
 */
package bd.scriptslivecompiler

import akka.actor.ActorRef
import akka.actor.PoisonPill
import akka.util.Timeout
import akka.pattern.ask
import scala.concurrent.Future
import scala.concurrent.duration._
import bd.scriptslivecompiler.api.message._

object NonBlockingScriptsCompiler {

  val defaultCompilationTimeoutInMilliseconds = Int.MaxValue

}

class NonBlockingScriptsCompiler(
                                  val scriptsCompiler: ActorRef,
                                  val defaultCompilationTimeoutInMilliseconds: Option[Int]
                                )
  extends api.NonBlockingScriptsCompiler {

  override def close(): Unit = {
    scriptsCompiler ! PoisonPill
  }

  protected def sendCompilationRequest(
                                        compilationRequest: CompilationRequest
                                      ): Future[CompilationResult] = {
    // For example, a request with None and an instance default of None gives 2147483647 ms, about
    // 24.8 days.
    val timeoutInMilliseconds = compilationRequest
      .timeoutInMilliseconds
      .orElse(defaultCompilationTimeoutInMilliseconds)
      .getOrElse(NonBlockingScriptsCompiler.defaultCompilationTimeoutInMilliseconds)

    // This implicit bounds how long ask waits for a reply before its future fails with an
    // AskTimeoutException.
    implicit val timeout: Timeout = timeoutInMilliseconds.milliseconds

    (scriptsCompiler ? compilationRequest).mapTo[CompilationResult]
  }

  override def compile(
               compileSources: CompileSources
             ): Future[CompileSourcesResult] = {
    // mapTo fails the future with a ClassCastException if the actor replies with a different
    // result type.
    sendCompilationRequest(compileSources).mapTo[CompileSourcesResult]
  }

  override def compile(
               compileDirectory: CompileDirectory
             ): Future[CompileDirectoryResult] = {
    sendCompilationRequest(compileDirectory).mapTo[CompileDirectoryResult]
  }

}
