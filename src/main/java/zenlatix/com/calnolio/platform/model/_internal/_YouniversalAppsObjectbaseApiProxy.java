/*
 * Sends each YouniversalAppsObjectbaseApi call as a message to the actor at targetAddress. Each
 * method builds an operation id from a fixed prefix plus its own suffix and writes its arguments
 * in order through an ArgsWriter. When a result is expected, it decodes the reply with a
 * ReturnValueReader into the returned Promise; the Void methods pass null as the decoder.
 * installedApps and getPermissionsForApp register an observable list instead, so the caller gets
 * an ObservePromise over an RList. properties() lazily builds a nested _PropertiesProxy that uses
 * this proxy as its parent.
 */
package zenlatix.com.calnolio.platform.model._internal;

import zenlatix.com.calnolio.platform_api._PropertiesProxy;

import com.calnolio.actor.ActorAddress;
import com.calnolio.actor.async.Promise;
import com.calnolio.actor.async.observe.ObservePromise;
import com.calnolio.actor.underthehood.AbstractActorApiProxy;
import com.calnolio.actor.underthehood.ObserveCallParameters;
import com.calnolio.actor.underthehood.reader.ReturnValueReader;
import com.calnolio.actor.underthehood.writer.ArgsWriter;
import com.calnolio.api.permission.PermissionType;
import com.calnolio.app_base.context_provider.AppVersion;
import com.calnolio.app_descriptor.AppDescriptor;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.list.RList;
import com.calnolio.base.superjava.GeneratedBySuperJava;
import com.calnolio.platform.model._internal.YouniversalAppsObjectbaseApi;
import com.calnolio.platform_api.InstalledYouniversalApp;
import com.calnolio.platform_api.Properties;
import com.calnolio.platform_api.incident.Incident;
import com.calnolio.platform_api.incident.IncidentType;
import com.calnolio.platform_api.permission.Permission;

/**
 * Apart from the cached properties proxy, the class keeps no state of its own; the target address
 * is handed to AbstractActorApiProxy by the constructor.
 */
@GeneratedBySuperJava
public final class _YouniversalAppsObjectbaseApiProxy extends AbstractActorApiProxy implements YouniversalAppsObjectbaseApi {
  /**
   * Stays null until properties() is first called; from then on the same nested proxy is returned
   * on every call.
   */
  private Properties properties = null;
  
  @Override
  public Properties properties() {
    if (this.properties== null) {
      // The nested proxy gets this proxy as parent and the id with suffix /1 as its
      // operationIdPrefix, under which its own ids "1" to "5" are sent.
      this.properties = new _PropertiesProxy(this, createOperationId("779,6307/1"));
      
    }
    return properties;
  }
  
  @Override
  public Promise<InstalledYouniversalApp> install(AppDescriptor appDescriptor, long appRootObjectId,
      AppVersion version) {
    // Arguments go out in call order: descriptor, root object id, then version. The reply is
    // decoded as a single InstalledYouniversalApp.
    return call("779,6307/2",
      givenArgs -> {
        ArgsWriter args = ((ArgsWriter)givenArgs);
        
        args.writeBeamable(appDescriptor);
        args.writeLong(appRootObjectId);
        args.writeBeamable(version);
      },
      
      returnValue -> {
        ReturnValueReader result = ((ReturnValueReader)returnValue);
        return result.readBeamable(InstalledYouniversalApp.class);
      });
  }
  
  @Override
  public Promise<InstalledYouniversalApp> removeYouniversalApp(long appRootObjectId) {
    // Only the root object id is sent, and the reply is decoded as the InstalledYouniversalApp
    // that the call returns.
    return call("779,6307/3",
      givenArgs -> {
        ArgsWriter args = ((ArgsWriter)givenArgs);
        
        args.writeLong(appRootObjectId);
      },
      
      returnValue -> {
        ReturnValueReader result = ((ReturnValueReader)returnValue);
        return result.readBeamable(InstalledYouniversalApp.class);
      });
  }
  
  @Override
  public Promise<Void> updateAppVersion(InstalledYouniversalApp appToUpdate,
      AppVersion newVersion) {
    // The decoder is null, so the promise completes without a value.
    return call("779,6307/4",
      givenArgs -> {
        ArgsWriter args = ((ArgsWriter)givenArgs);
        
        args.writeBeamable(appToUpdate);
        args.writeBeamable(newVersion);
      },
      
      null);
  }
  
  @Override
  public Promise<Void> markAppAsBroken(InstalledYouniversalApp app) {
    return call("779,6307/5",
      givenArgs -> {
        ArgsWriter args = ((ArgsWriter)givenArgs);
        
        args.writeBeamable(app);
      },
      
      null);
  }
  
  @Override
  public Promise<Void> addIncident(long appRootObjectId, Incident incident, String message) {
    // addIncident and removeIncident write the same three arguments in the same order and differ
    // only in their suffix, /6 versus /7.
    return call("779,6307/6",
      givenArgs -> {
        ArgsWriter args = ((ArgsWriter)givenArgs);
        
        args.writeLong(appRootObjectId);
        args.writeBeamable(incident);
        args.writeString(message);
      },
      
      null);
  }
  
  @Override
  public Promise<Void> removeIncident(long appRootObjectId, Incident incident, String message) {
    return call("779,6307/7",
      givenArgs -> {
        ArgsWriter args = ((ArgsWriter)givenArgs);
        
        args.writeLong(appRootObjectId);
        args.writeBeamable(incident);
        args.writeString(message);
      },
      
      null);
  }
  
  @Override
  public ObservePromise<RList<InstalledYouniversalApp>> installedApps() {
    // The argument writer is empty, so the observe request carries no arguments; each element of
    // the list is decoded as an InstalledYouniversalApp.
    return registerObservableList(new ObserveCallParameters(targetAddress, createOperationId("779,6307/8"), args -> {
    }), reader -> reader.readBeamable(InstalledYouniversalApp.class));
  }
  
  @Override
  public Promise<InstalledYouniversalApp> getInstalledApp(long appRootObjectId) {
    return call("779,6307/9",
      givenArgs -> {
        ArgsWriter args = ((ArgsWriter)givenArgs);
        
        args.writeLong(appRootObjectId);
      },
      
      returnValue -> {
        ReturnValueReader result = ((ReturnValueReader)returnValue);
        return result.readBeamable(InstalledYouniversalApp.class);
      });
  }
  
  @Override
  public Promise<IList<Incident>> getIncidents(long appRootObjectId) {
    // The reply is read as an IList, and each of its elements is read as an Incident.
    return call("779,6307/10",
      givenArgs -> {
        ArgsWriter args = ((ArgsWriter)givenArgs);
        
        args.writeLong(appRootObjectId);
      },
      
      returnValue -> {
        ReturnValueReader result = ((ReturnValueReader)returnValue);
        return result.readBeamable(IList.class, reader -> reader.readBeamable(Incident.class));
      });
  }
  
  @Override
  public Promise<IList<Incident>> getIncidents(long appRootObjectId, IncidentType ofType) {
    // This overload writes the IncidentType filter after the id and uses suffix /11, so both sides
    // keep it apart from the unfiltered /10.
    return call("779,6307/11",
      givenArgs -> {
        ArgsWriter args = ((ArgsWriter)givenArgs);
        
        args.writeLong(appRootObjectId);
        args.writeBeamable(ofType);
      },
      
      returnValue -> {
        ReturnValueReader result = ((ReturnValueReader)returnValue);
        return result.readBeamable(IList.class, reader -> reader.readBeamable(Incident.class));
      });
  }
  
  @Override
  public ObservePromise<RList<Permission>> getPermissionsForApp(long appRootObjectId) {
    // Sends appRootObjectId as the only argument. Each element of the observed list is read as a
    // Permission.
    return registerObservableList(new ObserveCallParameters(targetAddress, createOperationId("779,6307/12"), givenArgs -> {
      ArgsWriter args = ((ArgsWriter)givenArgs);
      
      args.writeLong(appRootObjectId);
    }), reader -> reader.readBeamable(Permission.class));
  }
  
  @Override
  public Promise<Void> addAppPermission(long appRootObjectId, String namespace,
      String name, PermissionType type) {
    return call("779,6307/13",
      givenArgs -> {
        ArgsWriter args = ((ArgsWriter)givenArgs);
        
        // appRootObjectId, namespace, name and type go out in exactly this order.
        args.writeLong(appRootObjectId);
        args.writeString(namespace);
        args.writeString(name);
        args.writeBeamable(type);
      },
      
      null);
  }
  
  /**
   * targetAddress names the actor that receives every call and observe request made through this
   * proxy and through its nested properties proxy.
   */
  public _YouniversalAppsObjectbaseApiProxy(ActorAddress targetAddress) {
    super(targetAddress);
  }
}
