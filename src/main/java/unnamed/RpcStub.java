/*
 * Binder stub whose mode byte, fixed at construction, picks how incoming transactions are handled.
 * Modes 0 to 3 each have their own branch. A system code above 0xFFFFFF goes to Binder's own
 * handling first; any other code must carry this stub's descriptor. Modes 1, 2 and 3 hand decoding
 * to subclass hooks. Mode 0 and every other mode decode fixed parcel layouts here and cast this
 * object to a concrete stub type.
 */
package unnamed;

import android.os.BadParcelableException;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

/** Binder stub whose transaction handling is selected by {@link #mode}. */
public abstract class RpcStub extends Binder implements IInterface {
  /**
   * Every switch in this class branches on this value.
   */
  public final byte mode;

  /**
   * Each mode attaches this object under interface_token, so queryLocalInterface with that token
   * returns it.
   */
  public RpcStub(String interface_token, byte mode) {
    this.mode = mode;
    switch (mode) {
      default: {
        attachInterface(this, interface_token);
        break;
      }
      case 1: {
        attachInterface(this, interface_token);
        break;
      }
      case 2: {
        attachInterface(this, interface_token);
        break;
      }
      case 3: {
        attachInterface(this, interface_token);
        break;
      }
    }

  }

  /**
   * Attaches no interface token, unlike the other constructor.
   */
  public RpcStub(byte mode) {
    this.mode = mode;
  }

  /**
   * Rejects a parcel with bytes left unread: 8 extra bytes after the expected fields throw a
   * BadParcelableException that reports 8.
   */
  public static void enforceFullyConsumed(Parcel parcel) {
    int unreadDataLength = parcel.dataAvail();
    if (unreadDataLength > 0) {
      throw new BadParcelableException(
          StringUtil.concat(unreadDataLength, "Parcel data not fully consumed, unread size: "));
    }
  }

  @Override
  public final IBinder asBinder() {
    switch (mode) {
      default: {
        return this;
      }
      case 1: {
        return this;
      }
      case 2: {
        return this;
      }
      case 3: {
        return this;
      }
    }

  }

  @Override
  public final boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException {
    // Codes above 0xFFFFFF lie outside the user transaction range, so Binder's own handling gets
    // them first; for other codes, enforceInterface throws if the descriptor does not match.
    switch (mode) {
      default: {
        if (code > 0xFFFFFF) {
          if (super.onTransact(code,data,reply,flags)) return true;
        } else {
          data.enforceInterface(getInterfaceDescriptor());
        }
        // Any mode outside 0 to 3 lands here, and the object must be a ResultCallbackStub or the
        // cast fails.
        ResultCallbackStub stub = (ResultCallbackStub) this;
        switch(code) {
          case 1: {
            Status status = ParcelReader.readParcelable(data, Status.CREATOR);
            ResultData extras = ParcelReader.readParcelable(data, ResultData.CREATOR);
            enforceFullyConsumed(data);
            // getClass() throws a NullPointerException when status is null, so a missing status
            // never reaches the callback.
            status.getClass();
            CoroutineUtils.resolveStatus(status, extras, stub.resultCallback);
            return true;
          }
          case 2: {
            Status status = ParcelReader.readParcelable(data, Status.CREATOR);
            ConfigInfo capabilities = ParcelReader.readParcelable(data, ConfigInfo.CREATOR);
            enforceFullyConsumed(data);
            status.getClass();
            // Codes 2 to 5 read and check their arguments in full, then reject the call.
            throw new UnsupportedOperationException();
          }
          case 3: {
            Status status = ParcelReader.readParcelable(data, Status.CREATOR);
            ExtraInfo hatsInfo = ParcelReader.readParcelable(data, ExtraInfo.CREATOR);
            enforceFullyConsumed(data);
            status.getClass();
            throw new UnsupportedOperationException();
          }
          case 4: {
            Status status = ParcelReader.readParcelable(data, Status.CREATOR);
            PayloadInfo playGamesPagedExtras = ParcelReader.readParcelable(data, PayloadInfo.CREATOR);
            enforceFullyConsumed(data);
            status.getClass();
            throw new UnsupportedOperationException();
          }
          case 5: {
            Status status = ParcelReader.readParcelable(data, Status.CREATOR);
            ExtraData populousZoneScopedExtrasData = ParcelReader.readParcelable(data, ExtraData.CREATOR);
            enforceFullyConsumed(data);
            status.getClass();
            throw new UnsupportedOperationException();
          }
          default: {
            return false;
          }
        }
      }
      case 0: {
        if (code > 0xFFFFFF) {
          if (super.onTransact(code,data,reply,flags)) return true;
        } else {
          data.enforceInterface(getInterfaceDescriptor());
        }
        // Mode 0 reads and checks each payload and replies with no exception. Only code 8 acts on
        // what it reads.
        switch(code) {
          case 3: {
            RequestInfo challengeInfo = ParcelHelper.readParcelable(data, RequestInfo.CREATOR);
            ResponseInfo challengeResponseInfo = ParcelHelper.readParcelable(data, ResponseInfo.CREATOR);
            ParcelHelper.finishRead(data);
            reply.writeNoException();
            return true;
          }
          case 4: {
            Status status = ParcelHelper.readParcelable(data, Status.CREATOR);
            ParcelHelper.finishRead(data);
            reply.writeNoException();
            return true;
          }
          case 9: {
            RegisterRequest registerRequest = ParcelHelper.readParcelable(data, RegisterRequest.CREATOR);
            ParcelHelper.finishRead(data);
            reply.writeNoException();
            return true;
          }
          case 8: {
            CallbackRequest signRequest = ParcelHelper.readParcelable(data, CallbackRequest.CREATOR);
            ParcelHelper.finishRead(data);
            // Code 8 needs a HandlerCallbackStub. The request is posted to that stub's mainHandler
            // instead of being handled on the calling binder thread.
            HandlerCallbackStub stub = (HandlerCallbackStub) this;
            MessageRunnable messageRunnable = new MessageRunnable(stub,signRequest,(byte)14);
            Handler handler = stub.mainHandler;
            handler.post(messageRunnable);
            reply.writeNoException();
            return true;
          }
          case 6: {
            Status task = ParcelHelper.readParcelable(data, Status.CREATOR);
            ParcelHelper.finishRead(data);
            reply.writeNoException();
            return true;
          }
          case 7: {
            Status error = ParcelHelper.readParcelable(data, Status.CREATOR);
            GoogleSignInAccount googleSignInAccount = ParcelHelper.readParcelable(data, GoogleSignInAccount.CREATOR);
            ParcelHelper.finishRead(data);
            reply.writeNoException();
            return true;
          }
          default: {
            return false;
          }
        }
      }
      case 1: {
        if (code > 0xFFFFFF) {
          if (super.onTransact(code,data,reply,flags)) return true;
        } else {
          data.enforceInterface(getInterfaceDescriptor());
        }
        // Mode 1 hands every code to the subclass, including a system code that Binder did not
        // handle.
        return dispatchTransaction(code,data,reply);
      }
      case 2: {
        boolean isInterfaceDispatchSuccess;
        if (code > 0xFFFFFF) {
          isInterfaceDispatchSuccess = super.onTransact(code,data,reply,flags);
        } else {
          data.enforceInterface(getInterfaceDescriptor());
          isInterfaceDispatchSuccess = false;
        }
        if (isInterfaceDispatchSuccess) return true;
        // Mode 2 passes only data and code, so the subclass gets no reply parcel.
        return dispatchSingle(data, code);
      }
      case 3: {
        if (code > 0xFFFFFF) {
          if (super.onTransact(code,data,reply,flags)) return true;
        } else {
          data.enforceInterface(getInterfaceDescriptor());
        }
        // Mode 3 uses dispatchFallback, which returns false unless a subclass overrides it.
        return dispatchFallback(code,data,reply);
      }
    }

  }

  public boolean dispatchFallback(int code, Parcel data, Parcel reply) {
    return false;
  }

  public abstract boolean dispatchSingle(Parcel data, int code);

  public abstract boolean dispatchTransaction(int code, Parcel data, Parcel reply);
}
