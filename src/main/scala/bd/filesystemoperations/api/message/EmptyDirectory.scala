/*
 * Empty-directory request and its reply: an optional failure plus the original request.
 */
package bd.filesystemoperations.api.message

case class
EmptyDirectory(directoryPath: String, createIfNotExists: Boolean)

case class
EmptyDirectoryResult(result: Option[Throwable], request: EmptyDirectory)
