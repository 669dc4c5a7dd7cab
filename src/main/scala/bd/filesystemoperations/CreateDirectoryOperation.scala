/*
 * Creates a directory, with or without its missing parents, and can skip a path that already
 * exists.
 */
package bd.filesystemoperations

import java.nio.file._

import akka.event.LoggingAdapter

object CreateDirectoryOperation {

  def createDirectory(log: LoggingAdapter, directoryPath: Path, createAllDirectories: Boolean, skipIfAlreadyExists: Boolean) = {
    log.debug(s"creating $directoryPath (createAllDirectories=$createAllDirectories, skipIfAlreadyExists=$skipIfAlreadyExists)")

    // Without the skip, an existing path makes createDirectory throw, while createDirectories
    // throws only when that path is not a directory.
    if (!skipIfAlreadyExists || !Files.exists(directoryPath)) {
      if (createAllDirectories) {
        Files.createDirectories(directoryPath)
      } else {
        Files.createDirectory(directoryPath)
      }
    }
  }

}
