/*
 * Turns the future-based compiler into a blocking one: each compile call forwards the request to
 * the wrapped NonBlockingScalaCompiler and then waits on its future, and close passes straight
 * through to it.
 */
package bd.scalalivecompiler

import scala.concurrent.Await
import scala.concurrent.Future
import scala.concurrent.duration._
import bd.scalalivecompiler.api.CompiledClasses
import bd.scalalivecompiler.api.message._

/**
 * Each compile call holds the caller's thread until the wrapped compiler answers.
 */
object BlockingScalaCompiler {

  val defaultCompilationTimeoutInMilliseconds = NonBlockingScalaCompiler.defaultCompilationTimeoutInMilliseconds

}

class BlockingScalaCompiler(
                             val nonBlockingScalaCompiler: NonBlockingScalaCompiler
                           )
  extends api.BlockingScalaCompiler {

  import BlockingScalaCompiler._

  protected def waitForCompilationResult(
                                          future: Future[CompilationResult],
                                          timeoutInMilliseconds: Option[Int]
                                        ): CompiledClasses = {
    // Timeout precedence is the request's value, then the wrapped compiler's default, then
    // Int.MaxValue ms. For example, a request with None and a wrapper built with Some(60000) waits
    // 60000 ms. Await.result throws TimeoutException when that passes and rethrows any failure of
    // the future itself.
    val timeout = timeoutInMilliseconds
      .orElse(nonBlockingScalaCompiler.defaultCompilationTimeoutInMilliseconds)
      .getOrElse(defaultCompilationTimeoutInMilliseconds)

    // get throws when the result holds no classes.
    Await
      .result(future, timeout.milliseconds)
      .classes
      .get
  }

  override def compile(compileSources: CompileSources): CompiledClasses = {
    waitForCompilationResult(
      future = nonBlockingScalaCompiler.compile(compileSources),
      timeoutInMilliseconds = compileSources.timeoutInMilliseconds
    )
  }

  override def compile(compileDirectory: CompileDirectory): CompiledClasses = {
    waitForCompilationResult(
      future = nonBlockingScalaCompiler.compile(compileDirectory),
      timeoutInMilliseconds = compileDirectory.timeoutInMilliseconds
    )
  }

  override def close(): Unit = {
    nonBlockingScalaCompiler.close()
  }

}
