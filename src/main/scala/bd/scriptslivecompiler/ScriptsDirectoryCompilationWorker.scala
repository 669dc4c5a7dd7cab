/*
 * Compiles a directory of script files as an Akka FSM actor that moves through Initializing,
 * ReadingFileList, SendToScriptSourcesCompilationWorker and Compile. Each step handles one reply
 * from another actor. It lists the directory and reads the files with the extension it wants. It
 * then hands them as ScriptSource values to a child ScriptsSourcesCompilationWorker and waits for
 * its CompileSourcesResult. Any stop, whether normal, shutdown, failure or the optional timeout,
 * runs terminate, which cancels the timer held in cancellableTimeout and sends one
 * CompileDirectoryResult to responseListener.
 */
package bd.scriptslivecompiler

import java.nio.charset.Charset

import bd.filesystemoperations.api.message._
import bd.scalalivecompiler.api.CompiledClasses
import bd.scalalivecompiler.api.message.ProgressNotification
import bd.scriptslivecompiler.api.message.{CompileDirectory, CompileDirectoryResult, CompileSources, CompileSourcesResult}
import bd.scriptslivecompiler.api.ScriptSource

import scala.concurrent.duration._
import akka.actor.{ActorRef, Props}

import scala.util.{Failure, Success, Try}

/**
 * Every state has a matching data object with no fields, so the handlers match on the state and
 * data pair alone.
 */
object ScriptsDirectoryCompilationWorker {

  sealed trait State extends Serializable
  case object Initializing extends State
  case object ReadingFileList extends State
  case object SendToScriptSourcesCompilationWorker extends State
  case object Compile extends State

  sealed trait StateData extends Serializable
  case object InitializingStateData extends StateData
  case object ReadingFileListStateData extends StateData
  case object SendToScriptSourcesCompilationWorkerStateData extends StateData
  case object CompileStateData extends StateData

  /**
   * Scheduled to self when a timeout is set; it carries the milliseconds only for the error
   * message.
   */
  case class CompilationTimeout(timeoutInMilliseconds: Int) extends Serializable

}

import akka.actor.{FSM, Cancellable}

import ScriptsDirectoryCompilationWorker._

class ScriptsDirectoryCompilationWorker(
  config: ScriptsCompilerConfig,
  scalaCompiler: ActorRef,
  scriptToScalaClassTransformer: ActorRef,
  filesystemOperationsForReading: ActorRef,
  compileDirectory: CompileDirectory,
  responseListener: ActorRef) extends FSM[State, StateData] {

  /**
   * Any Exception thrown by a step, including one from Try.get, becomes stop(FSM.Failure) and so
   * reaches terminate as a failed outcome.
   */
  protected def successOrFailureStop(f: ⇒ State): State = try { f } catch { case exc: Exception ⇒ stop(FSM.Failure(exc)) }
  /**
   * Set by init and cancelled in terminate, so the timer cannot fire after the actor stops.
   */
  protected var cancellableTimeout: Option[Cancellable] = _
  protected def startTimeoutTimerIfDefined: Option[Cancellable] = {

    // The request's timeout takes precedence over the config default; for example, None with a
    // default of Some(30000) schedules CompilationTimeout after 30000 ms, and if both are None no
    // timer is started.
    compileDirectory.timeoutInMilliseconds.orElse(config.defaultCompilationTimeoutInMilliseconds) match {

      case Some(timeoutInMilliseconds) ⇒
        import context.dispatcher
        Some(
          context.system.scheduler.scheduleOnce(
            timeoutInMilliseconds milliseconds,
            self,
            CompilationTimeout(timeoutInMilliseconds)))

      case None ⇒
        None

    }

  }

  protected var compiledClasses: Option[CompiledClasses] = None
  /**
   * Notifications go out only when the request has a progressListener.
   */
  protected def sendProgressNotification(progressDescription: String): Unit = {
    compileDirectory.progressListener map {
      _ ! new ProgressNotification(
        config.scriptsDirectoryCompilationWorkerProgressConfig.moduleName,
        config.scriptsDirectoryCompilationWorkerProgressConfig.stateName,
        progressDescription)
    }
  }
  protected def init = {

    {
      val str = "initializing"
      log.debug(str)
      sendProgressNotification(str)
    }

    cancellableTimeout = startTimeoutTimerIfDefined;
    {
      val str = s"reading file list at ${compileDirectory.directoryWithSources}"
      log.debug(str)
      sendProgressNotification(str)
    }
    // The reply, a ListResult, is handled in the ReadingFileList state.
    filesystemOperationsForReading ! List(
      compileDirectory.directoryWithSources,
      true)

    goto(ReadingFileList) using (ReadingFileListStateData)

  }

  protected def examineFileListResult(filesAndDirectories: Try[(Seq[String], Seq[String])]) = {

    {
      val str = s"reading files from ${compileDirectory.directoryWithSources}"
      log.debug(str)
      sendProgressNotification(str)
    }

    // The get rethrows a failed listing. Only the first sequence of the pair is used, filtered by
    // a plain endsWith on the script extension.
    val readFiles: Seq[ReadFile] =
      filesAndDirectories.
        get._1.
        filter(_.endsWith(compileDirectory.scriptFilesExtension)).
        map { filePath ⇒ ReadFile(filePath) }

    // The reply, a ReadFilesResult, is handled in the SendToScriptSourcesCompilationWorker state.
    filesystemOperationsForReading ! ReadFiles(readFiles, false)

    goto(SendToScriptSourcesCompilationWorker) using (SendToScriptSourcesCompilationWorkerStateData)

  }

  protected def examineReadFilesResult(result: Try[Seq[ReadFileResult]]) = {

    {
      val str = s"sending files content to ${classOf[ScriptsSourcesCompilationWorker].getSimpleName} for transformation and compilation"
      log.debug(str)
      sendProgressNotification(str)
    }

    // File bytes are decoded with the JVM default charset, not a per-file one.
    val charset = Charset.defaultCharset()
    val scalaSources: Seq[ScriptSource] = result.get.map { readFileResult ⇒
      val scriptFileContentAsString = new String(readFileResult.content.get, charset)

      /** Relative file path, without file extension. */
      val filePathWithoutExtension = {
        import java.nio.file.Paths
        val readDirectoryPath = Paths.get(compileDirectory.directoryWithSources)
        val readFilePath = Paths.get(readFileResult.request.filePath)
        val relativeFilePath = readDirectoryPath.
          relativize(readFilePath).
          toString
        // For example, directory "/s" and file "/s/a/b.script" relativize to "a/b.script", which
        // gives "a/b". A name with no dot makes lastIndexOf return -1, so substring throws and the
        // actor stops with a failure.
        relativeFilePath.substring(
          0, relativeFilePath.lastIndexOf("."))
      }

      ScriptSource(
        scriptFileContentAsString,
        filePathWithoutExtension)
    }

    // Passes the request's class name, attachment, clean-up flag, timeout and listener through
    // unchanged.
    val compileSources = new CompileSources(
      scalaSources,
      compileDirectory.nameOfClassesToCreate,
      compileDirectory.compilationAttachment,
      compileDirectory.cleanWorkDirectoryAfterCompilation,
      compileDirectory.timeoutInMilliseconds,
      compileDirectory.progressListener)
    val props = Props(
      new ScriptsSourcesCompilationWorker(
        config,
        scalaCompiler,
        scriptToScalaClassTransformer,
        compileSources,
        self))
    // The child is named by its class's simple name and is given self as its listener, so its
    // CompileSourcesResult arrives in the Compile state.
    context.actorOf(
      props,
      classOf[ScriptsSourcesCompilationWorker].getSimpleName)

    goto(Compile) using (CompileStateData)

  }

  /**
   * Drops the directory prefix plus one separator character, and the extension plus its dot, then
   * appends the Scala extension. For example, "/s/a.sc" with "/s" and "sc" gives "a" followed by
   * config.scalaFileExtension.
   */
  protected def transformScriptFilePathToScalaFilePath(scriptPath: String, directoryWithSources: String, scriptFilesExtension: String): String = {
    scriptPath.substring(
      directoryWithSources.length + 1,
      scriptPath.length - scriptFilesExtension.length - 1) +
      config.scalaFileExtension
  }

  protected def examineCompileSourcesResult(classes: CompiledClasses) = {

    {
      val str = "received compilation result"
      log.debug(str)
      sendProgressNotification(str)
    }

    // Stored so that terminate can turn a normal stop into Success.
    compiledClasses = Some(classes)

    stop(FSM.Normal)

  }

  protected def terminate(reason: FSM.Reason, currentState: ScriptsDirectoryCompilationWorker.State, stateData: StateData): Unit = {
    // Turns the stop reason into the single outcome sent back. A normal stop without stored
    // classes still counts as a failure.
    val outcome: Try[CompiledClasses] = try {
      cancellableTimeout.map(_.cancel())

      reason match {
        case FSM.Normal ⇒
          log.debug("Stopping (normal), state " + currentState + ", data " + stateData)
          compiledClasses match {
            case Some(classes) ⇒ Success(classes)
            case None          ⇒ Failure(new Exception("Could not compile (unknown reason)."))
          }

        case FSM.Shutdown ⇒
          log.debug("Stopping (shutdown), state " + currentState + ", data " + stateData)
          Failure(new Exception("Compilation actor " + getClass.getSimpleName + " was shut down."))

        case FSM.Failure(cause) ⇒
          log.warning("Stopping (failure, cause " + cause + "), state " + currentState + ", data " + stateData)
          cause match {
            // The cause can be any value, so only a Throwable is passed through as it is, and
            // anything else is wrapped in an Exception.
            case t: Throwable ⇒ Failure(t)
            case m            ⇒ Failure(new Exception("Problem cause '" + m + "'."))
          }
      }
    } catch {
      case exc: Exception ⇒
        Failure(exc)
    }
    compileDirectory.progressListener map { _ ⇒
      val str = {
        val pattern = "directory compilation %s, sending back result"
        outcome match {
          case Success(classes)      ⇒ pattern.format("success")
          case Failure(t: Throwable) ⇒ pattern.format("failure (" + t.getMessage + ")")
        }
      }
      sendProgressNotification(str)
    }
    // Sent on every stop, so the requester always gets exactly one reply.
    responseListener ! new CompileDirectoryResult(outcome, compileDirectory)
  }

  startWith(Initializing, InitializingStateData)

  when(Initializing) {
    // Only the true message that the actor sends to itself at construction starts the work.
    case Event(true, InitializingStateData) ⇒ successOrFailureStop {
      init
    }
  }

  when(ReadingFileList) {
    case Event(ListResult(filesAndDirectories, _), ReadingFileListStateData) ⇒ successOrFailureStop {
      examineFileListResult(filesAndDirectories)
    }
  }

  when(SendToScriptSourcesCompilationWorker) {
    case Event(ReadFilesResult(result, _), SendToScriptSourcesCompilationWorkerStateData) ⇒ successOrFailureStop {
      examineReadFilesResult(result)
    }
  }

  when(Compile) {
    case Event(csr: CompileSourcesResult, CompileStateData) ⇒ successOrFailureStop {
      // The get rethrows a failure reported by the child, which stops this actor with that cause.
      examineCompileSourcesResult(csr.classes.get)
    }
  }

  onTransition {
    case from -> to ⇒
      log.debug(s"State change from $from to $to")
  }

  whenUnhandled {
    // Handled in any state, so a timer firing at any step ends the whole compilation with a
    // failure.
    case Event(CompilationTimeout(timeoutInMilliseconds), _) ⇒
      val e = new Exception(s"Script compilation timeout ($timeoutInMilliseconds milliseconds).")
      log.error(e, e.getMessage)
      sendProgressNotification(e.getMessage)
      stop(FSM.Failure(e))

    // Stray messages are logged and ignored, and the current step keeps waiting.
    case Event(unknownMessage, stateData) ⇒
      log.warning("Received unknown message '" + unknownMessage + "' in state " + stateName + " (state data " + stateData + ")")
      stay using stateData
  }

  onTermination {
    case StopEvent(reason, currentState, stateData) ⇒
      terminate(reason, currentState, stateData)
  }

  // initialize must run before the true message below is processed in the Initializing state.
  initialize()

  // triggers the Initializing state handler
  self ! true

}
