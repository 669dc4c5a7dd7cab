/*
 * Wraps one path string as a Directory, passing it to FilesystemObjectType's constructor; equality
 * compares paths.
 */
package bd.filesystemoperations.api

case class Directory(override val path: String) extends FilesystemObjectType(path)
