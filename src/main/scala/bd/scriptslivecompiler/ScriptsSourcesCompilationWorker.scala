/*
 * Runs one script compilation as an Akka FSM, moving from Initializing to
 * WaitingForTransformedScriptSources to Compile and then stopping. At construction it sends itself
 * a trigger. It then starts an optional timeout, sends every script source to the transformer
 * actor, and collects the Scala sources that come back. Once all have arrived it forwards them to
 * the Scala compiler actor. However the actor stops (normal, shutdown, failure or timeout),
 * terminate cancels the timer and sends one CompileSourcesResult to the response listener, with
 * progress notes going to an optional listener along the way.
 */
package bd.scriptslivecompiler

import java.nio.file.Paths

import akka.actor._
import bd.scalalivecompiler.api.message.ProgressNotification
import bd.scalalivecompiler.api.{ClassSource, CompiledClasses}
import bd.scriptslivecompiler.api.ScriptSource
import bd.scriptslivecompiler.api.message._

import scala.collection.mutable.ListBuffer
import scala.concurrent.duration._
import scala.util.{Failure, Success, Try}

/**
  * This actor executes the following steps to compile scripts:
  * - transform each input script source to Scala source,
  * - send all transformed scripts to Scala compiler actor,
  * - return compiled scripts (classes) to requester actor.
  */
// single use actor
object ScriptsSourcesCompilationWorker {

  // states
  sealed trait State extends Serializable

  case object Initializing extends State
  case object WaitingForTransformedScriptSources extends State
  case object Compile extends State

  // state data
  sealed trait StateData extends Serializable

  /**
   * The buffer is changed in place. Its size is also the index of the script source that the next
   * transformation result is paired with.
   */
  case class WaitingForTransformedScriptSourcesStateData(
                                                          transformedScriptSourceToScalaSourceClass: ListBuffer[ClassSource]) extends StateData

  case object InitializingStateData extends StateData

  case object CompileStateData extends StateData

  /**
   * Scheduled to self and handled in whenUnhandled, so it stops the worker whichever state it
   * arrives in.
   */
  case class CompilationTimeout(timeoutInMilliseconds: Int)

}

class ScriptsSourcesCompilationWorker(config: ScriptsCompilerConfig,
                                      scalaCompiler: ActorRef,
                                      scriptToScalaClassTransformer: ActorRef,
                                      compileSources: CompileSources,
                                      responseListener: ActorRef) extends FSM[ScriptsSourcesCompilationWorker.State, ScriptsSourcesCompilationWorker.StateData] {

  import ScriptsSourcesCompilationWorker._

  /**
   * Holds the scheduled timeout, if any, so that terminate can cancel it; init sets it.
   */
  protected var cancellableTimeout: Option[Cancellable] = _
  /**
   * Set only when the compiler's result arrives; terminate reads it after a normal stop.
   */
  protected var compiledClasses: Option[CompiledClasses] = None

  startWith(Initializing, InitializingStateData)

  /**
   * Any Exception raised while computing the next state becomes a failure stop, so the response
   * listener still gets a Failure instead of the actor crashing.
   */
  protected def successOrFailureStop(f: => State): State =
    try {
      f
    } catch {
      case e: Exception => stop(FSM.Failure(e))
    }

  when(Initializing) {
    // The true message is the one the actor sends itself right after construction.
    case Event(true, InitializingStateData) =>
      successOrFailureStop(init)
  }

  when(WaitingForTransformedScriptSources) {
    case Event(result: TransformScriptSourceToScalaSourceClassResult, stateData: WaitingForTransformedScriptSourcesStateData) =>
      successOrFailureStop(collectTransformedScriptSourceToScalaSourceClass(result.scalaSourceClass, stateData))
  }

  when(Compile) {
    // The get throws if the compiler returned no classes, and successOrFailureStop turns that into
    // a failure stop.
    case Event(bd.scalalivecompiler.api.message.CompileSourcesResult(compiledClasses, _), CompileStateData) =>
      successOrFailureStop(examineCompileSourcesResult(compiledClasses.get))
  }

  onTransition {
    case fromState -> toState =>
      log.debug(s"State change from $fromState to $toState")
  }

  whenUnhandled {
    case Event(CompilationTimeout(timeoutInMilliseconds), _) =>
      val e = new Exception(s"Script compilation timeout ($timeoutInMilliseconds milliseconds).")
      log.error(e, e.getMessage)
      sendProgressNotification(e.getMessage)
      stop(FSM.Failure(e))
    // Other messages are logged and ignored, with state and data left unchanged.
    case Event(unknownMessage, stateData) =>
      log.warning(s"Received unknown message '$unknownMessage' in state $stateName (state data $stateData)")
      stay using stateData
  }

  onTermination {
    case StopEvent(reason, currentState, stateData) =>
      terminate(reason, currentState, stateData)
  }

  // Comes after startWith and the handler registrations so the FSM starts in Initializing with all
  // handlers in place.
  initialize()

  // start init phase of actor
  self ! true

  /**
   * A timeout on the request takes precedence over the config default. For example, a request with
   * None and a default of Some(30000) schedules CompilationTimeout(30000) after 30 seconds, and
   * None in both schedules nothing.
   */
  protected def startTimeoutTimerIfDefined: Option[Cancellable] = {
    import context.dispatcher
    (compileSources.timeoutInMilliseconds orElse config.defaultCompilationTimeoutInMilliseconds) match {
      case Some(timeoutInMilliseconds) =>
        val cancellableTimeout = context.system.scheduler.scheduleOnce(timeoutInMilliseconds milliseconds, self, CompilationTimeout(timeoutInMilliseconds))
        Some(cancellableTimeout)
      case None =>
        None
    }
  }

  protected def sendProgressNotification(progressDescription: String): Unit =
    // Does nothing when the request has no progress listener.
    compileSources.progressListener map {
      listener => listener ! new ProgressNotification(config.scriptsSourcesCompilationWorkerProgressConfig.moduleName, config.scriptsSourcesCompilationWorkerProgressConfig.stateName, progressDescription)
    }

  protected def init: State = {
    val initializing = "initializing"
    log.debug(initializing)
    sendProgressNotification(initializing)
    cancellableTimeout = startTimeoutTimerIfDefined

    val sendingSources = "sending all sources to transformer actor"
    log.debug(sendingSources)
    sendProgressNotification(sendingSources)
    for (compileSource <- compileSources.sources) {
      // send each script source to transformers
      val fileNameWithoutExtension = Paths.get(compileSource.filePathWithoutExtension).getFileName.toString
      scriptToScalaClassTransformer ! new TransformScriptSourceToScalaSourceClass(compileSource.source, fileNameWithoutExtension, compileSources.compilationAttachment)
    }
    // With no sources no transformation result would ever come, so the worker would wait forever.
    if (compileSources.sources.isEmpty) stop(FSM.Failure(new Exception("No script sources to compile.")))
    else goto(WaitingForTransformedScriptSources) using WaitingForTransformedScriptSourcesStateData(new ListBuffer[ClassSource]())
  }

  protected def collectTransformedScriptSourceToScalaSourceClass(scalaSourceClass: Try[String],
                                                                 sd: WaitingForTransformedScriptSourcesStateData): State = {
    // With two results already buffered, the third result is paired with sources(2). This relies
    // on the transformer answering in the order the sources were sent.
    val scriptSource: ScriptSource = compileSources.sources(sd.transformedScriptSourceToScalaSourceClass.size)
    val filePath = s"${scriptSource.filePathWithoutExtension}.${config.scalaFileExtension}"
    sd.transformedScriptSourceToScalaSourceClass += ClassSource(scalaSourceClass.get, filePath) // throws exception in case of transformation failure
    // With three sources, the first two results stay in this state and the third triggers
    // compilation.
    if (sd.transformedScriptSourceToScalaSourceClass.size == compileSources.sources.size) {
      // all script sources have been transformed to Scala sources
      val compiling = "compiling"
      log.debug(compiling)
      sendProgressNotification(compiling)
      // The request's timeout and progress listener are passed to the compiler unchanged.
      scalaCompiler ! new bd.scalalivecompiler.api.message.CompileSources(
        sources = sd.transformedScriptSourceToScalaSourceClass,
        nameOfClassesToCreate = compileSources.nameOfClassesToCreate,
        cleanWorkDirectoryAfterCompilation = compileSources.cleanWorkDirectoryAfterCompilation,
        timeoutInMilliseconds = compileSources.timeoutInMilliseconds,
        progressListener = compileSources.progressListener
      )
      goto(Compile) using CompileStateData
    }
    else
      stay using sd
  }

  protected def examineCompileSourcesResult(compiledClasses: CompiledClasses): State = {
    val message = "received compilation result"
    log.debug(message)
    sendProgressNotification(message)
    this.compiledClasses = Some(compiledClasses)
    // A normal stop makes terminate report Success with the classes stored just above.
    stop(FSM.Normal)
  }

  protected def terminate(reason: FSM.Reason, currentState: ScriptsSourcesCompilationWorker.State, stateData: ScriptsSourcesCompilationWorker.StateData): Unit = {
    val result = try {
      // Cancels the pending timeout, if one was scheduled, before the result is built.
      cancellableTimeout.map(_.cancel())
      reason match {
        case FSM.Normal =>
          log.debug(s"Stopping (normal), state $currentState, data $stateData")
          compiledClasses match {
            case Some(compiledClass) => Success(compiledClass)
            case None => Failure(new Exception("Could not compile (unknown reason)."))
          }
        case FSM.Shutdown =>
          log.debug(s"Stopping (shutdown), state $currentState, data $stateData")
          Failure(new Exception(s"Compilation actor ${this.getClass.getSimpleName} was shut down."))
        case FSM.Failure(cause) =>
          log.warning(s"Stopping (failure, cause $cause), state $currentState, data $stateData")
          // FSM.Failure carries a cause of any type, so a non-Throwable cause is wrapped in an
          // Exception that shows its text.
          val causeAsThrowable = cause match {
            case ex: Throwable => ex
            case _ => new Exception(s"Problem cause '$cause'.")
          }
          Failure(causeAsThrowable)
      }
    }
    catch {
      case e: Exception => Failure(e)
    }

    // With a listener present, a failure yields notes such as "sources compilation failure (No
    // script sources to compile.), sending back result".
    compileSources.progressListener map {
      listener =>
        val pattern = "sources compilation %s, sending back result"
        val progressDescription = result match {
          case Success(r) => pattern.format("success")
          case Failure(t) => pattern.format(s"failure (${t.getMessage})")
        }
        sendProgressNotification(progressDescription)
    }

    // Each stop sends exactly one result, which carries the original request, so the requester can
    // match it.
    responseListener ! new CompileSourcesResult(result, compileSources)
  }

}
