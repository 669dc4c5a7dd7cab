/*
 * Synchronous compiler contract: given inline sources or a directory, it returns CompiledClasses
 * directly and is released through close().
 */
package bd.scriptslivecompiler.api

import java.io.Closeable

import bd.scalalivecompiler.api.CompiledClasses
import bd.scriptslivecompiler.api.message.{CompileDirectory, CompileSources}

trait BlockingScriptsCompiler extends Closeable {

  def compile(compileSources: CompileSources): CompiledClasses

  def compile(compileDirectory: CompileDirectory): CompiledClasses

}
