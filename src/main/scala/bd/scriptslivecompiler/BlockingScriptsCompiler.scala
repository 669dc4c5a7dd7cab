/*
 * Turns the futures of a non-blocking compiler into direct results by blocking the calling thread
 * until the compilation finishes or a timeout elapses. Both compile overloads delegate to the
 * wrapped compiler and then hand the future to one shared wait step, and close is forwarded.
 */
package bd.scriptslivecompiler

import scala.concurrent.Await
import scala.concurrent.Future
import scala.concurrent.duration._
import bd.scalalivecompiler.api.CompiledClasses
import bd.scriptslivecompiler.api.message._

object BlockingScriptsCompiler {

  val defaultCompilationTimeoutInMilliseconds = NonBlockingScriptsCompiler.defaultCompilationTimeoutInMilliseconds

}

class BlockingScriptsCompiler(
                               val nonBlockingScriptsCompiler: NonBlockingScriptsCompiler
                             )
  extends api.BlockingScriptsCompiler {

  import BlockingScriptsCompiler._

  protected def waitForCompilationResult(
                                          future: Future[CompilationResult],
                                          timeoutInMilliseconds: Option[Int]
                                        ): CompiledClasses = {

    // The request's timeout wins, then the wrapped compiler's configured default, then
    // Int.MaxValue ms; e.g. None from the request and Some(5000) on the compiler gives 5000 ms.
    val timeout = timeoutInMilliseconds
      .orElse(nonBlockingScriptsCompiler.defaultCompilationTimeoutInMilliseconds)
      .getOrElse(defaultCompilationTimeoutInMilliseconds)

    // Await.result throws a TimeoutException if the future is not done in time, and rethrows the
    // future's own failure.
    val compilationResult = Await
      .result(future, timeout.milliseconds)

    compilationResult
      .classes
      .get
  }

  override def compile(compileSources: CompileSources): CompiledClasses = {
    val future = nonBlockingScriptsCompiler.compile(compileSources)

    waitForCompilationResult(
      future = future,
      timeoutInMilliseconds = compileSources.timeoutInMilliseconds
    )
  }

  override def compile(compileDirectory: CompileDirectory): CompiledClasses = {
    val future = nonBlockingScriptsCompiler.compile(compileDirectory)

    waitForCompilationResult(
      future = future,
      timeoutInMilliseconds = compileDirectory.timeoutInMilliseconds
    )
  }

  override def close(): Unit = {
    nonBlockingScriptsCompiler.close()
  }

}
