package bd.filesystemoperations.api.message

case class
EmptyDirectory(directoryPath: String, createIfNotExists: Boolean)

case class
// Carries back the EmptyDirectory it answers, with any Throwable held in result.
EmptyDirectoryResult(result: Option[Throwable], request: EmptyDirectory)
