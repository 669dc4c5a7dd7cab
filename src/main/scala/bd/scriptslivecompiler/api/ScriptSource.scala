/*
 * Immutable pair of script text and its file path without extension.
 */
package bd.scriptslivecompiler.api

case class ScriptSource(val source: String,
                        val filePathWithoutExtension: String)
