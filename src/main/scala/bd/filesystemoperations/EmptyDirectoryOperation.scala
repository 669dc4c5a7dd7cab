package bd.filesystemoperations

import java.nio.file._

import akka.event.LoggingAdapter

object EmptyDirectoryOperation {

  def emptyDirectory(log: LoggingAdapter, directoryPath: Path, createIfNotExists: Boolean) = {
    log.debug(s"deleting content of $directoryPath (createIfNotExists=$createIfNotExists)")

    if (createIfNotExists && !Files.exists(directoryPath)) {
      CreateDirectoryOperation.createDirectory(log, directoryPath, createAllDirectories = true, skipIfAlreadyExists = false)
    } else {
      // Deletes and recreates the directory itself rather than only its entries; a missing
      // directory fails the delete, as createIfNotExists is false then.
      DeleteDirectoryOperation.deleteDirectory(log, directoryPath, deleteAllSubdirectories = true, skipIfNotExists = false)
      CreateDirectoryOperation.createDirectory(log, directoryPath, createAllDirectories = true, skipIfAlreadyExists = false)
    }
  }

}
