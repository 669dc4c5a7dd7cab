/*
 * Runs filesystem requests that arrive as Akka messages and answers each one with a result message
 * that carries the original request. Each handler turns the request's string paths into java.nio
 * Paths, hands the work to an operation object, and reports success as None or Success. Any
 * Exception is reported instead, wrapped with a note naming the request, and is not rethrown. The
 * batch write and read handlers reuse the single-file methods that return a result instead of
 * sending it, and gather those results in request order. A flag on each batch decides whether its
 * first error stops the batch.
 */
package bd.filesystemoperations

import java.nio.file.Paths

import akka.actor.Actor
import akka.actor.ActorLogging
import akka.actor.actorRef2Scala
import bd.filesystemoperations.api.message._
import akka.actor.ActorRef

import scala.collection.mutable.ListBuffer
import scala.util.Failure
import scala.util.Success

class FilesystemOperations extends Actor with ActorLogging {

  /**
   * The requester is captured here as sender and passed on explicitly, so every handler replies to
   * the actor that sent the message now being handled.
   */
  override def receive = {
    case createDirectory: CreateDirectory => this.createDirectory(createDirectory, sender)
    case deleteDirectory: DeleteDirectory => this.deleteDirectory(deleteDirectory, sender)
    case emptyDirectory: EmptyDirectory => this.emptyDirectory(emptyDirectory, sender)
    case copyDirectory: CopyDirectory => this.copyDirectory(copyDirectory, sender)
    case writeFile: WriteFile => this.writeFile(writeFile, sender)               
    case writeFiles: WriteFiles => this.writeFiles(writeFiles, sender)  
    case readFile: ReadFile => this.readFile(readFile, sender)         
    case readFiles: ReadFiles => this.readFiles(readFiles, sender)
    case list: List => this.list(list, sender)
    // Any other message is only logged, and no reply goes back, so a requester waiting on an
    // unknown message gets nothing.
    case msg => log.warning(s"Unhandled $msg send by $sender")
  }
  
  /**
   * Paths.get sits inside the try, so a malformed path string ends up as an error result just like
   * a failure inside the operation.
   */
  protected def createDirectory(cd: CreateDirectory, resultListener: ActorRef) = {
    try {
      val directoryPath = Paths.get(cd.directoryPath)
      CreateDirectoryOperation.createDirectory(
          this.log, 
          directoryPath, 
          cd.createAllSubdirectories,
          cd.skipIfAlreadyExists)
      // A result of None means success, and Some holds the wrapped error.
      resultListener ! CreateDirectoryResult(result = None, request = cd)
    }
    catch {
      // Only Exception is caught, so a Throwable that is not an Exception escapes the actor
      // without a reply.
      case e: Exception =>
        resultListener ! CreateDirectoryResult(
            result = Some(new Exception(s"Problem while executing message $cd.", e)), 
            request = cd)
    }
  }
  
  /**
   * Follows the same pattern as createDirectory, with the delete options taken from the request.
   */
  protected def deleteDirectory(dd: DeleteDirectory, resultListener: ActorRef) = {
    try {
      val directoryPath = Paths.get(dd.directoryPath)
      DeleteDirectoryOperation.deleteDirectory(
          this.log, 
          directoryPath, 
          dd.deleteAllSubdirectories,
          dd.skipIfNotExists)
      resultListener ! DeleteDirectoryResult(result = None, request = dd)
    }
    catch {
      case e: Exception =>
        resultListener ! DeleteDirectoryResult(
            result = Some(new Exception(s"Problem while executing message $dd.", e)), 
            request = dd)
    }
  }
  
  /**
   * Follows the same pattern as createDirectory; the request's flag decides what happens when the
   * directory is absent.
   */
  protected def emptyDirectory(ed: EmptyDirectory, resultListener: ActorRef) = {
    try {
      val directoryPath = Paths.get(ed.directoryPath)
      EmptyDirectoryOperation.emptyDirectory(
          this.log, 
          directoryPath, 
          ed.createIfNotExists)
      resultListener ! EmptyDirectoryResult(result = None, request = ed)
    }
    catch {
      case e: Exception =>
        resultListener ! EmptyDirectoryResult(
            result = Some(new Exception(s"Problem while executing message $ed.", e)), 
            request = ed)
    }
  }
  
  /**
   * Both paths are parsed before anything is copied, so a malformed destination fails the request
   * before the source is touched.
   */
  protected def copyDirectory(cd: CopyDirectory, resultListener: ActorRef) = {
    try {
      val sourceDirectoryPath = Paths.get(cd.sourceDirectoryPath)
      val destinationDirectoryPath = Paths.get(cd.destinationDirectoryPath)
      CopyDirectoryOperation.copyDirectory(
          log = this.log, 
          sourceDirectoryPath = sourceDirectoryPath,
          destinationDirectoryPath = destinationDirectoryPath,
          copyAllSubdirectories = cd.copyAllSubdirectories,
          createDestinationDirectoryIfNotExists = cd.createDestinationDirectoryIfNotExists,
          clearDestinationDirectoryFirst = cd.clearDestinationDirectoryFirst,
          replaceExistingFileOrDirectory = cd.replaceExistingFileOrDirectory)
      resultListener ! CopyDirectoryResult(result = None, request = cd)
    }
    catch {
      case e: Exception =>
        resultListener ! CopyDirectoryResult(
            result = Some(new Exception(s"Problem while executing message $cd.", e)), 
            request = cd)
    }
  }

  /**
   * Sends what the returning overload produces, so single requests and batches build their results
   * the same way.
   */
  protected def writeFile(wf: WriteFile, resultListener: ActorRef): Unit = {
    resultListener ! this.writeFile(wf)
  }

  /**
   * Returns the result instead of sending it, so writeFiles can inspect each outcome and no
   * per-file message reaches the listener.
   */
  protected def writeFile(wf: WriteFile): WriteFileResult = {
    try {
      val filePath = Paths.get(wf.filePath)
      WriteFileOperation.writeFile(
          log = this.log,
          filePath = filePath,
          content = wf.content,
          createDirectories = wf.createDirectories,
          createFileIfNotExists = wf.createFileIfNotExists,
          append = wf.append)
      WriteFileResult(result = None, request = wf)
    }
    catch {
      case e: Exception =>
        WriteFileResult(
            result = Some(new Exception(s"Problem while executing message $wf.", e)), 
            request = wf)
    }
  }

  protected def writeFiles(wfs: WriteFiles, resultListener: ActorRef) = {
    try {
      val result: ListBuffer[WriteFileResult] = ListBuffer()

      // stops at the first failed write unless errors are to be skipped
      wfs.writeFiles.find(wf => {
        // Worked example: a batch of three files where the second fails. Without skipping, the
        // first result is kept, the throw ends the batch, and the third file is never written.
        // With skipping, the list holds all three results, and the second one carries Some(error).
        val writeFileResult = this.writeFile(wf)
        // On stopping, the failed write's error ends the batch and becomes its Failure. When errors
        // are skipped, failed results stay in the list in request order.
        if (writeFileResult.result.isDefined && wfs.skipWriteErrorAndWriteNextFile != true) {
          // This error is already wrapped with the file's request, so the batch Failure wraps it a
          // second time.
          throw writeFileResult.result.get
        }
        else {
          // The predicate returns false so that find keeps going over every request; find is used
          // only to walk the list in order.
          result += writeFileResult
          false
        }
      })
      // With skipping, Success even if some file failed, so callers must check each entry. An empty
      // batch yields an empty list.
      resultListener ! WriteFilesResult(result = Success(result), request = wfs)
    }
    catch {
      // The cause is the error of the write that stopped the batch, or one outside the writes.
      case e: Exception =>
        // Any results gathered before the stop are dropped, and only the Failure is sent.
        resultListener ! WriteFilesResult(
            result = Failure(new Exception(s"Problem while executing message $wfs.", e)), 
            request = wfs)
    }
  }

  /**
   * Sends what the returning overload produces, so readFiles can reuse the same logic.
   */
  protected def readFile(rf: ReadFile, resultListener: ActorRef): Unit = {
    resultListener ! this.readFile(rf)
  }

  /**
   * Content is a Try here, unlike the Option used for write results, so a success carries the data
   * that was read.
   */
  protected def readFile(rf: ReadFile): ReadFileResult = {
    try {
      val filePath = Paths.get(rf.filePath)
      val content = ReadFileOperation.readFile(
          log = this.log,
          filePath = filePath)
      ReadFileResult(
          content = Success(content),
          request = rf)
    }
    catch {
      case e: Exception =>
        ReadFileResult(
            content = Failure(new Exception(s"Problem while executing message $rf.", e)), 
            request = rf)
    }
  }

  protected def readFiles(rfs: ReadFiles, resultListener: ActorRef) = {
    try {
      val result: ListBuffer[ReadFileResult] = ListBuffer()

      // stops at the first failed read unless errors are to be skipped
      rfs.readFiles.find(rf => {
        // The returning overload is used, so no per-file ReadFileResult is sent to the listener.
        val readFileResult = this.readFile(rf)
        // On stopping, the failed read's error ends the batch and becomes its Failure. When errors
        // are skipped, failed reads stay in the list in request order.
        if (readFileResult.content.isFailure && rfs.skipReadErrorAndReadNextFile != true) {
          // Calling failed.get on a Failure gives back the wrapped exception, which then becomes
          // the cause of the batch Failure.
          throw readFileResult.content.failed.get
        }
        else {
          result += readFileResult
          false
        }
      })
      // With skipping, Success even if some read failed, so callers must check each entry's content.
      resultListener ! ReadFilesResult(result = Success(result), request = rfs)
    }
    catch {
      case e: Exception =>
        resultListener ! ReadFilesResult(
            result = Failure(new Exception(s"Problem while executing message $rfs.", e)), 
            request = rfs)
    }
  }

  /**
   * The request's flag is passed through unchanged, and ListOperation decides how deep the listing
   * goes.
   */
  protected def list(l: List, resultListener: ActorRef) = {
    try {
      val directoryPath = Paths.get(l.directoryPath)
      val filesAndDirectories = ListOperation.list(
          log = this.log,
          directoryPath = directoryPath,
          listRecursively = l.listRecursively
          )
      // The listing is sent as Success, and an error anywhere, from the path parse on, becomes a
      // Failure naming the request.
      resultListener ! ListResult(
          filesAndDirectories = Success(filesAndDirectories),
          request = l)
    }
    catch {
      case e: Exception =>
        resultListener ! ListResult(
            filesAndDirectories = Failure(new Exception(s"Problem while executing message $l.", e)), 
            request = l)
    }
  }
}
