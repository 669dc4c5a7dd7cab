package bd.filesystemoperations

import java.nio.file.FileVisitResult.CONTINUE
import java.nio.file._
import java.nio.file.attribute.BasicFileAttributes

import akka.event.LoggingAdapter

object CopyDirectoryOperation {

  /**
   * Swaps the source-root prefix for the destination root by string length, so the path must start
   * with that root. Example: root /a/b, path /a/b/c/d.txt, destination /x gives /x/c/d.txt, and
   * the root itself gives /x.
   */
  def createDestinationPath(sourceFileOrDirectoryPath: Path, generalSourceDirectoryPath: Path, generalDestinationDirectoryPath: Path): Path = {
    val sourceFileOrDirectoryPathAsString: String = sourceFileOrDirectoryPath.toString
    val destinationFileOrDirectoryPathAsString: String =
      generalDestinationDirectoryPath + sourceFileOrDirectoryPathAsString.substring(generalSourceDirectoryPath.toString.length, sourceFileOrDirectoryPathAsString.length)
    Paths.get(destinationFileOrDirectoryPathAsString)
  }

  def copyDirectory(log: LoggingAdapter, sourceDirectoryPath: Path, destinationDirectoryPath: Path, copyAllSubdirectories: Boolean, createDestinationDirectoryIfNotExists: Boolean, clearDestinationDirectoryFirst: Boolean, replaceExistingFileOrDirectory: Boolean): Unit = {
    log.debug(s"copying from $sourceDirectoryPath to $destinationDirectoryPath (copyAllSubdirectories=$copyAllSubdirectories, clearDestinationDirectoryFirst=$clearDestinationDirectoryFirst, replaceExisting=$replaceExistingFileOrDirectory)")

    if (createDestinationDirectoryIfNotExists && !Files.exists(destinationDirectoryPath)) {
      // first crate directory if needed:
      CreateDirectoryOperation.createDirectory(log, destinationDirectoryPath, createAllDirectories = true, skipIfAlreadyExists = true)
    }

    // Emptying deletes and recreates the destination, so it exists after this step even when
    // creation above was skipped.
    if (clearDestinationDirectoryFirst) {
      EmptyDirectoryOperation.emptyDirectory(log, destinationDirectoryPath, createIfNotExists = false)
    }

    val copyOptions: Array[CopyOption] = if (replaceExistingFileOrDirectory) Array(StandardCopyOption.REPLACE_EXISTING) else Array()
    if (copyAllSubdirectories) {
      val visitor: CopyAllDirectoriesAndFilesVisitor = new CopyAllDirectoriesAndFilesVisitor(sourceDirectoryPath, destinationDirectoryPath, copyOptions, log)
      Files.walkFileTree(sourceDirectoryPath, visitor)
    } else {
      // This resolves to the destination directory itself, and copying a directory this way copies
      // none of its entries.
      val destinationPath = createDestinationPath(sourceDirectoryPath, sourceDirectoryPath, destinationDirectoryPath)
      Files.copy(
        sourceDirectoryPath,
        destinationPath,
        copyOptions: _*
      )
    }

  }

}

class CopyAllDirectoriesAndFilesVisitor(sourceDirectoryPath: Path, destinationDirectoryPath: Path, copyOption: Array[CopyOption], log: LoggingAdapter) extends SimpleFileVisitor[Path] {
  /**
   * Runs before a directory's entries, so their parent exists in the destination. The root maps to
   * the destination itself, which must not exist yet, or must be empty when replacing is set.
   */
  override def preVisitDirectory(path: Path, attrs: BasicFileAttributes) = {
    val destinationPath = CopyDirectoryOperation.createDestinationPath(path, sourceDirectoryPath, destinationDirectoryPath)
    log.debug(s"copying directory $path to $destinationPath")
    Files.copy(path, destinationPath, copyOption: _*)
    CONTINUE
  }

  override def visitFile(path: Path, attrs: BasicFileAttributes) = {
    val destinationPath = CopyDirectoryOperation.createDestinationPath(path, sourceDirectoryPath, destinationDirectoryPath)
    log.debug(s"copying file $path to $destinationPath")
    Files.copy(path, destinationPath, copyOption: _*)
    CONTINUE
  }
}
