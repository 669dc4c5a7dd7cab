/*
 * Sends compile requests to a compiler actor with the ask pattern and hands back futures narrowed
 * to each request's result type; close stops that actor with PoisonPill.
 */
package bd.scalalivecompiler

import akka.actor.ActorRef
import akka.actor.PoisonPill
import akka.util.Timeout
import akka.pattern.ask
import scala.concurrent.Future
import scala.concurrent.duration._
import bd.scalalivecompiler.api.message._

object NonBlockingScalaCompiler {

  /**
   * Last fallback; Int.MaxValue ms is about 24.8 days, so in practice there is no limit.
   */
  val defaultCompilationTimeoutInMilliseconds = Int.MaxValue

}

class NonBlockingScalaCompiler(
                                val scalaCompiler: ActorRef,
                                val defaultCompilationTimeoutInMilliseconds: Option[Int]
                              )
  extends api.NonBlockingScalaCompiler {

  override def close(): Unit = {
    scalaCompiler ! PoisonPill
  }

  protected def sendCompilationRequest(
                                        compilationRequest: CompilationRequest
                                      ): Future[CompilationResult] = {
    // Same precedence as the blocking side: the request, then this instance's default, then
    // Int.MaxValue. For example, Some(1) on the request gives a 1 ms ask timeout.
    val timeoutInMilliseconds = compilationRequest
      .timeoutInMilliseconds
      .orElse(defaultCompilationTimeoutInMilliseconds)
      .getOrElse(NonBlockingScalaCompiler.defaultCompilationTimeoutInMilliseconds)

    // The ask future fails with AskTimeoutException once this much time passes without a reply.
    implicit val timeout: Timeout = timeoutInMilliseconds.milliseconds

    (scalaCompiler ? compilationRequest).mapTo[CompilationResult]
  }

  override def compile(
                        compileSources: CompileSources
                      ): Future[CompileSourcesResult] = {
    // mapTo fails the future with ClassCastException if the actor replies with some other result
    // type.
    sendCompilationRequest(compileSources).mapTo[CompileSourcesResult]
  }

  override def compile(
                        compileDirectory: CompileDirectory
                      ): Future[CompileDirectoryResult] = {
    sendCompilationRequest(compileDirectory).mapTo[CompileDirectoryResult]
  }

}
