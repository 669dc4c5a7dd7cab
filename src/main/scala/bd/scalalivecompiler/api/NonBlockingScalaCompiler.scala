/*
 * The asynchronous counterpart of the blocking compiler: each overload returns a Future of a
 * result message, not classes directly, and the compiler is Closeable.
 */
package bd.scalalivecompiler.api

import java.io.Closeable

import bd.scalalivecompiler.api.message.{CompileDirectory, CompileDirectoryResult, CompileSources, CompileSourcesResult}

import scala.concurrent.Future

trait NonBlockingScalaCompiler extends Closeable {
  def compile(compileSources: CompileSources): Future[CompileSourcesResult]
  def compile(compileDirectory: CompileDirectory): Future[CompileDirectoryResult]
}
