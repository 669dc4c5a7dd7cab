/*
 * Watches a directory, and optionally its whole subtree, through a Java WatchService, and sends a
 * FilesystemChangeNotification to notificationsReceiver for each create, modify or delete event.
 * The constructor registers the directories into paths, which maps each watch key to its
 * directory. preStart then schedules CheckForChanges at a fixed interval. Each tick drains the
 * ready keys and resolves each event against its key's directory. It also registers newly created
 * directories and reports Renamed when registration returns a key already mapped to another path.
 * The actor stops on its owner's termination or on FinishFilesystemWatchdog, and postStop cancels
 * the schedule and closes the service.
 */
package bd.filesystemoperations

import java.nio.file._
import java.nio.file.attribute.BasicFileAttributes

import akka.actor.{Actor, ActorLogging, ActorRef, Cancellable, Terminated}
import FilesystemWatchdog._
import bd.filesystemoperations.api._
import bd.filesystemoperations.api.message.{FilesystemChangeNotification, FinishFilesystemWatchdog}

import scala.collection.mutable
import scala.collection.JavaConversions._
import scala.util.Try

object FilesystemWatchdog {

  /**
   * Sent by the scheduler to self every interval; each receipt drains the ready watch keys once.
   */
  case object CheckForChanges

}

class FilesystemWatchdog(directoryToWatch: String,
                         watchAllSubdirectories: Boolean,
                         checkIntervalInMilliseconds: Int,
                         owner: Option[ActorRef] = None,
                         notificationsReceiver: ActorRef) extends Actor with ActorLogging {

  protected val watchService: WatchService = FileSystems.getDefault.newWatchService()
  /**
   * Event contexts are relative names, so this map supplies the directory to resolve them against;
   * entries are dropped when their key can no longer be reset.
   */
  protected val paths: mutable.Map[WatchKey, Path] = mutable.Map()
  /**
   * Null until preStart assigns it; every cancel is wrapped in Try.
   */
  protected var scheduledCheckForChanges: Cancellable = _

  // Runs in the constructor, so an unreadable or missing directory fails actor creation before any
  // polling is scheduled. postStop does not run then, so the watch service is closed here.
  try watchDirectory(Paths.get(directoryToWatch), watchAllSubdirectories)
  catch { case e: Exception => Try(watchService.close()); throw e }

  // With an owner, its termination arrives as Terminated and ends this watchdog.
  owner.map(ownerActor => {
    log.debug(s"registering to watch death of $ownerActor")
    context.watch(ownerActor)
  })

  override def preStart {
    import scala.concurrent.duration._
    import context.dispatcher

    scheduledCheckForChanges =
      context.system.scheduler.schedule(
        checkIntervalInMilliseconds.milliseconds,
        checkIntervalInMilliseconds.milliseconds,
        self,
        CheckForChanges)
  }

  // Also runs before a restart, whose preStart schedules the checks again.
  override def postStop(): Unit = {
    Try(scheduledCheckForChanges.cancel())
    Try(watchService.close())
  }

  override def receive: PartialFunction[Any, Unit] = {
    case CheckForChanges =>
      pollAllReadyWatchKeys
    case Terminated(_) =>
      finish("owner actor death")
    case FinishFilesystemWatchdog =>
      finish(s"received ${FinishFilesystemWatchdog.getClass.getSimpleName} message")
    case message =>
      log.warning(s"Unhandled $message send by $sender")
  }

  /**
   * Cancelling first stops further CheckForChanges from being queued; postStop cancels again,
   * which Try tolerates.
   */
  protected def finish(reason: String) = {
    log.debug(s"finishing (reason: $reason)...")
    Try(scheduledCheckForChanges.cancel())
    context.stop(self)
  }

  protected def watchDirectory(directoryToWatchPath: Path,
                               registerAllSubdirectories: Boolean): Option[Path] = {
    // Returns the path mapped before when register hands back a key already in paths, for example
    // Some(/a/x) if that key was stored for /a/x and is now registered via /a/y; otherwise None.
    def watchSingleDirectory(directoryToWatchPath: Path): Option[Path] = {
      val watchKey = directoryToWatchPath.register(watchService,
        StandardWatchEventKinds.ENTRY_CREATE,
        StandardWatchEventKinds.ENTRY_MODIFY,
        StandardWatchEventKinds.ENTRY_DELETE)

      val result: Option[Path] =
        if (paths.contains(watchKey)) {
          val previouslyWatchedDirectoryPath = paths(watchKey)
          log.debug(s"re-registered to watch directory $previouslyWatchedDirectoryPath -> now $directoryToWatchPath")
          Some(previouslyWatchedDirectoryPath)
        } else {
          log.debug(s"registered to watch directory $directoryToWatchPath")
          None
        }

      // Overwrites any earlier path, so later events under this key resolve against the new
      // location.
      paths += (watchKey -> directoryToWatchPath)
      result
    }

    def watchAllDirectories: Unit = {
      val visitor = new SimpleFileVisitor[Path]() {
        override def preVisitDirectory(path: Path, attrs: BasicFileAttributes): FileVisitResult = {
          // The caller has already registered the root, so skipping it avoids logging a false
          // re-registration.
          if (path != directoryToWatchPath) watchSingleDirectory(path)
          FileVisitResult.CONTINUE
        }
      }
      Files.walkFileTree(directoryToWatchPath, visitor)
    }

    if (registerAllSubdirectories) {
      // The root's previous path tells a moved directory from a new one.
      val previousPath = watchSingleDirectory(directoryToWatchPath)
      watchAllDirectories
      previousPath
    } else {
      watchSingleDirectory(directoryToWatchPath)
    }
  }

  protected def pollAllReadyWatchKeys = {
    // poll returns null at once when no key is signalled, so one tick handles every ready key and
    // never blocks.
    var watchKey = watchService.poll()
    while (watchKey != null) {
      analyzeWatchKey(watchKey, paths(watchKey))
      watchKey = watchService.poll()
    }
  }

  protected def analyzeWatchKey(watchKey: WatchKey, rootDirectoryPath: Path) = {
    // OVERFLOW events carry no path context and are skipped.
    for (watchEvent <- watchKey.pollEvents if watchEvent.kind != StandardWatchEventKinds.OVERFLOW) {
      analyzeWatchEvent(watchEvent.asInstanceOf[WatchEvent[Path]], rootDirectoryPath, watchKey)
    }

    // A false reset means the key is no longer valid, so its mapping is removed and its directory
    // is no longer watched.
    if (!watchKey.reset) {
      log.debug(s"removing watchdog for $rootDirectoryPath")
      paths.remove(watchKey)
    }
  }

  protected def analyzeWatchEvent(watchEvent: WatchEvent[Path], rootDirectoryPath: Path, watchKey: WatchKey) = {
    analyzeChangedPath(rootDirectoryPath.resolve(watchEvent.context), watchEvent.kind, watchKey)
  }

  protected def determinateFilesystemObjectType(path: Path): FilesystemObjectType = {
    // Checked after the event; a deleted path is neither a directory nor a regular file, so it is
    // reported as Unknown.
    if (Files.isDirectory(path)) {
      Directory(path.toString)
    } else if (Files.isRegularFile(path)) {
      File(path.toString)
    } else {
      Unknown(path.toString)
    }
  }

  protected def analyzeChangedPath(path: Path, changeEventKind: WatchEvent.Kind[Path], watchKey: WatchKey) = {
    val previousPathOption =
      // Registering the new directory with its subtree lets later events inside it be seen.
      if (changeEventKind == StandardWatchEventKinds.ENTRY_CREATE && Files.isDirectory(path)) {
        watchDirectory(path, registerAllSubdirectories = true)
      } else {
        None
      }

    val filesystemObjectType: FilesystemObjectType = determinateFilesystemObjectType(path)

    val action: FilesystemObjectAction = changeEventKind match {
      case StandardWatchEventKinds.ENTRY_CREATE =>
        previousPathOption match {
          case Some(previousPath) => Renamed(previousPath.toString)
          case None => Created
        }
      case StandardWatchEventKinds.ENTRY_MODIFY => Modified
      case StandardWatchEventKinds.ENTRY_DELETE => Deleted
    }

    notificationsReceiver ! FilesystemChangeNotification(filesystemObjectType, action)
  }
}
