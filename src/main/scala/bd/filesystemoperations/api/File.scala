/*
 * Wraps one path string as a File, passing it to FilesystemObjectType's constructor; equality
 * compares paths.
 */
package bd.filesystemoperations.api

case class File(override val path: String)      extends FilesystemObjectType(path)
