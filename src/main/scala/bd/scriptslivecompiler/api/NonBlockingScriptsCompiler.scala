/*
 * Asynchronous counterpart of the compiler contract: each compile request returns a Future of its
 * own typed result, and instances are released through close().
 */
package bd.scriptslivecompiler.api

import java.io.Closeable

import bd.scriptslivecompiler.api.message.{CompileDirectory, CompileDirectoryResult, CompileSources, CompileSourcesResult}

import scala.concurrent.Future

trait NonBlockingScriptsCompiler extends Closeable {

  def compile(compileSources: CompileSources): Future[CompileSourcesResult]

  def compile(compileDirectory: CompileDirectory): Future[CompileDirectoryResult]

}
