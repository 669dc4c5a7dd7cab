/*
 * Bundles the compiled Class objects with a Long codeVersionNumber.
 */
package bd.scalalivecompiler.api

case class CompiledClasses(classes: Seq[Class[_]], codeVersionNumber: Long)
