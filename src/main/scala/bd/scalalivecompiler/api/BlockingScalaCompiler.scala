/*
 * Declares a closeable compiler that compiles either given sources or a whole directory, returning
 * the resulting classes synchronously.
 */
package bd.scalalivecompiler.api

import java.io.Closeable

import bd.scalalivecompiler.api.message.{CompileDirectory, CompileSources}

trait BlockingScalaCompiler extends Closeable {
  def compile(compileSources: CompileSources): CompiledClasses
  def compile(compileDirectory: CompileDirectory): CompiledClasses
}
