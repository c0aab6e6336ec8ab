/*
 * Sends each Properties call under a short operation id, "1" to "5", with its arguments written
 * through an ArgsWriter. The call reaches an actor either directly or through a parent proxy,
 * depending on the constructor used. Every method writes appRootObjectId first; all but
 * enableVirtualProperties then write a namespace, and the key-level methods follow it with the
 * key.
 */
package zenlatix.com.calnolio.platform_api;

import com.calnolio.actor.ActorAddress;
import com.calnolio.actor.async.Promise;
import com.calnolio.actor.underthehood.AbstractApiProxy;
import com.calnolio.actor.underthehood.reader.ReturnValueReader;
import com.calnolio.actor.underthehood.writer.ArgsWriter;
import com.calnolio.base.scotty.Beamable;
import com.calnolio.base.superjava.GeneratedBySuperJava;
import com.calnolio.platform_api.Properties;

import org.jetbrains.annotations.Nullable;

@GeneratedBySuperJava
public final class _PropertiesProxy extends AbstractApiProxy implements Properties {
  @Override
  public Promise<@Nullable Beamable> getProperty(long appRootObjectId, String namespace, String key) {
    return call("1",
      givenArgs -> {
        ArgsWriter args = ((ArgsWriter)givenArgs);
        
        args.writeLong(appRootObjectId);
        args.writeString(namespace);
        args.writeString(key);
      },
      
      returnValue -> {
        ReturnValueReader result = ((ReturnValueReader)returnValue);
        // readNullable allows an empty reply, so the promise may complete with null; a value that
        // is present is read as a plain Beamable.
        return result.readNullable(reader -> reader.readBeamable(Beamable.class));
      });
  }
  
  @Override
  public Promise<Void> setProperty(long appRootObjectId, String namespace, String key, Beamable value) {
    return call("2",
      givenArgs -> {
        ArgsWriter args = ((ArgsWriter)givenArgs);
        
        args.writeLong(appRootObjectId);
        args.writeString(namespace);
        args.writeString(key);
        // The value is written last, after the id, namespace and key.
        args.writeBeamable(value);
      },
      
      null);
  }
  
  @Override
  public Promise<Void> removeProperty(long appRootObjectId, String namespace, String key) {
    return call("3",
      givenArgs -> {
        ArgsWriter args = ((ArgsWriter)givenArgs);
        
        args.writeLong(appRootObjectId);
        args.writeString(namespace);
        args.writeString(key);
      },
      
      null);
  }
  
  @Override
  public Promise<Void> removeNamespace(long appRootObjectId, String namespace) {
    // No key is written, so this call covers the namespace as a whole.
    return call("4",
      givenArgs -> {
        ArgsWriter args = ((ArgsWriter)givenArgs);
        
        args.writeLong(appRootObjectId);
        args.writeString(namespace);
      },
      
      null);
  }
  
  @Override
  public Promise<Void> enableVirtualProperties(long appRootObjectId) {
    return call("5",
      givenArgs -> {
        ArgsWriter args = ((ArgsWriter)givenArgs);
        
        args.writeLong(appRootObjectId);
      },
      
      null);
  }
  
  /**
   * Use this constructor to address an actor directly with the given prefix.
   */
  public _PropertiesProxy(ActorAddress targetActor, String operationIdPrefix) {
    super(targetActor, operationIdPrefix);
  }
  
  /**
   * Use this constructor to nest under a parent proxy; this is how
   * _YouniversalAppsObjectbaseApiProxy.properties() creates it.
   */
  public _PropertiesProxy(AbstractApiProxy parentProxy, String operationIdPrefix) {
    super(parentProxy, operationIdPrefix);
  }
}
