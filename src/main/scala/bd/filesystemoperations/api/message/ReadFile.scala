/*
 * Immutable message carrying one file path string; case-class equality compares two messages by
 * that path.
 */
package bd.filesystemoperations.api.message

case class ReadFile(filePath: String)
