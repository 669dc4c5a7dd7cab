package bd.filesystemoperations

import java.io.IOException
import java.nio.file.FileVisitResult.CONTINUE
import java.nio.file._
import java.nio.file.attribute.BasicFileAttributes

import akka.event.LoggingAdapter

object DeleteDirectoryOperation {

  def deleteDirectory(log: LoggingAdapter, directoryPath: Path, deleteAllSubdirectories: Boolean, skipIfNotExists: Boolean) = {
    log.debug(s"deleting $directoryPath (deleteAllSubdirectories=$deleteAllSubdirectories, skipIfNotExists=$skipIfNotExists)")

    if (!skipIfNotExists || Files.exists(directoryPath)) {
      if (deleteAllSubdirectories) {
        val visitor: DeleteAllDirectoriesAndFilesVisitor = new DeleteAllDirectoriesAndFilesVisitor(log)
        // Files are visited before postVisitDirectory, so each directory is already empty when it
        // is deleted. A missing root goes to visitFileFailed, whose delete throws.
        Files.walkFileTree(directoryPath, visitor)
      } else {
        // Throws if the directory is missing or not empty.
        Files.delete(directoryPath)
      }
    }
  }

}

class DeleteAllDirectoriesAndFilesVisitor(log: LoggingAdapter) extends SimpleFileVisitor[Path] {
  override def postVisitDirectory(path: Path, ioe: IOException) = {
    log.debug(s"deleting directory $path")
    Files.delete(path)
    CONTINUE
  }

  override def visitFile(path: Path, attrs: BasicFileAttributes) = {
    log.debug(s"deleting file $path")
    Files.delete(path)
    CONTINUE
  }

  override def visitFileFailed(path: Path, ioe: IOException) = {
    log.debug(s"trying to delete file $path that we don't have rights to access")
    // a failed delete fails the whole delete
    Files.delete(path)
    CONTINUE
  }
}
