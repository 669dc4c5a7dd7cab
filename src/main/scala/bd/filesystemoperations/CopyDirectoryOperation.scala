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

    // Emptying deletes and recreates the destination, or creates it when missing, so it exists
    // after this step even when creation above was skipped.
    if (clearDestinationDirectoryFirst) {
      EmptyDirectoryOperation.emptyDirectory(log, destinationDirectoryPath, createIfNotExists = true)
    }

    val copyOptions: Array[CopyOption] = if (replaceExistingFileOrDirectory) Array(StandardCopyOption.REPLACE_EXISTING) else Array()
    val visitor: CopyAllDirectoriesAndFilesVisitor = new CopyAllDirectoriesAndFilesVisitor(sourceDirectoryPath, destinationDirectoryPath, copyOptions, log)
    // At depth 1 only the source's first level is copied; its subdirectories reach visitFile and
    // are copied as empty directories.
    val maxDepth = if (copyAllSubdirectories) Int.MaxValue else 1
    Files.walkFileTree(sourceDirectoryPath, java.util.EnumSet.noneOf(classOf[FileVisitOption]), maxDepth, visitor)

  }

}

class CopyAllDirectoriesAndFilesVisitor(sourceDirectoryPath: Path, destinationDirectoryPath: Path, copyOption: Array[CopyOption], log: LoggingAdapter) extends SimpleFileVisitor[Path] {
  /**
   * Runs before a directory's entries, so their parent exists in the destination. The root maps to
   * the destination itself.
   */
  override def preVisitDirectory(path: Path, attrs: BasicFileAttributes) = {
    val destinationPath = CopyDirectoryOperation.createDestinationPath(path, sourceDirectoryPath, destinationDirectoryPath)
    log.debug(s"copying directory $path to $destinationPath")
    copy(path, destinationPath)
    CONTINUE
  }

  override def visitFile(path: Path, attrs: BasicFileAttributes) = {
    val destinationPath = CopyDirectoryOperation.createDestinationPath(path, sourceDirectoryPath, destinationDirectoryPath)
    log.debug(s"copying file $path to $destinationPath")
    copy(path, destinationPath)
    CONTINUE
  }

  /**
   * A directory whose destination already stands as a directory is kept, with its entries; files
   * follow the copy options.
   */
  protected def copy(path: Path, destinationPath: Path): Unit =
    if (!(Files.isDirectory(path) && Files.isDirectory(destinationPath))) Files.copy(path, destinationPath, copyOption: _*)
}
