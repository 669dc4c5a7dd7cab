package bd.filesystemoperations

import java.nio.file._

import akka.event.LoggingAdapter

object EmptyDirectoryOperation {

  def emptyDirectory(log: LoggingAdapter, directoryPath: Path, createIfNotExists: Boolean) = {
    log.debug(s"deleting content of $directoryPath (createIfNotExists=$createIfNotExists)")

    if (createIfNotExists && !Files.exists(directoryPath)) {
      CreateDirectoryOperation.createDirectory(log, directoryPath, createAllDirectories = true, skipIfAlreadyExists = false)
    } else {
      // Deletes and recreates the directory itself rather than only its entries, so it always
      // exists afterwards, even when it was missing and createIfNotExists is false.
      DeleteDirectoryOperation.deleteDirectory(log, directoryPath, deleteAllSubdirectories = true, skipIfNotExists = true)
      CreateDirectoryOperation.createDirectory(log, directoryPath, createAllDirectories = true, skipIfAlreadyExists = false)
    }
  }

}
