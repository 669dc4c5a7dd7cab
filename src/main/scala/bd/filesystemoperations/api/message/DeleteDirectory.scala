package bd.filesystemoperations.api.message

case class
DeleteDirectory(
                 directoryPath: String,
                 deleteAllSubdirectories: Boolean,
                 skipIfNotExists: Boolean
               )

case class
// Echoes the request, so a reply can be paired with the DeleteDirectory it answers.
DeleteDirectoryResult(result: Option[Throwable], request: DeleteDirectory)
