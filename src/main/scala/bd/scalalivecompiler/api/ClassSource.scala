/*
 * Pairs source code text with a file path string.
 */
package bd.scalalivecompiler.api

case class ClassSource(source: String, filePath: String)
