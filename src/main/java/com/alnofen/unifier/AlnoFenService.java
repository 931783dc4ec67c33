package com.alnofen.unifier;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;

import com.alnofen.gcs.api.ControllerEvent;
import com.alnofen.gcs.api.ControllerEvent.Action;
import com.alnofen.gcs.api.ControllerEvent.AnalogDataType;
import com.alnofen.gcs.api.ControllerEvent.CommonCodes;
import com.alnofen.gcs.api.ControllerInfo;
import com.alnofen.gcs.api.IGTController;
import com.alnofen.gcs.api.IGTControllerCallback;
import com.alnofen.gcs.api.ServiceStatusEvent;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The base for a game's controller handling. Subclasses get service status, controller connect and
 * disconnect, button and analog callbacks, all called from the binder thread that delivers service
 * messages.
 */
public abstract class AlnoFenService {
    
    boolean mIsBound = false;
    boolean m_serviceIsConnected = false;

    IGTController mService = null;

    /**
     * The key is the physical controller id from the mapping string, the same id that event.id()
     * returns for input events.
     */
    public Map<String, ControllerPlayer> m_boundPlayerControllers = new HashMap<String, ControllerPlayer>();

    protected abstract void ServiceStatus(boolean connected);
    protected abstract void AnalogEvent(ControllerPlayer player, CommonCodes code, float x, float y);
    protected abstract void ButtonAction(ControllerPlayer player, CommonCodes code, boolean down);
    protected abstract void ControllerAction(ControllerPlayer player, boolean connected);

    public AlnoFenService() {
        // The table starts empty, so events pass through unchanged until addLeftRemap or
        // addRightRemap is called.
        // Synchronized: the game's thread changes the table while the binder thread reads it.
        simpleCodeRemap = Collections.synchronizedMap(new HashMap<CommonCodes, CommonCodes>());
    }

    //---------------------------------------------------------------------------------------------

    private void controllerAnalogEvent(ControllerEvent event) {

        ControllerPlayer player = m_boundPlayerControllers.get(event.id());
        if (player == null) {
            Log.i("AlnoFenService", "no player for this event");
        }
        else {
            float xAxisValue = 0;
            float yAxisValue = 0;

            HashMap<ControllerEvent.AnalogDataType, Double> analogData = event.analogData();
            // Analog codes not listed here still reach AnalogEvent, with both axes left at 0.
            switch (event.cCode()) {
                case LEFT_ANALOG:
                case RIGHT_ANALOG: {
                    //for these events, we expect both x and y values
                    //that is, x and y are filled in

                    //pick out the data items
                    //pass the data

                    Double x_data = analogData.get(AnalogDataType.X_DATA);
                    Double y_data = analogData.get(AnalogDataType.Y_DATA);
                    // An axis the event does not carry is sent as 0.
                    xAxisValue = (x_data != null) ? x_data.floatValue() : 0;
                    yAxisValue = (y_data != null) ? y_data.floatValue() : 0;
                    break;
                }

                // Triggers carry one value. It goes out as x, and y is always 0.
                case L2_ANALOG:
                case R2_ANALOG: {
                    //for these events, only x is used
                    //pick out the data item
                    //pass it in the x value to my delegate

                    Double x_data = analogData.get(AnalogDataType.X_DATA);
                    xAxisValue = (x_data != null) ? x_data.floatValue() : 0;
                    //y does not matter, pass 0
                    yAxisValue = 0;
                    break;
                }
            }

            // this gets given to the delegate on each analog event
            AnalogEvent(player, event.cCode(), xAxisValue, yAxisValue);
        }
    }

    //---------------------------------------------------------------------------------------------

    private void controllerButtonEvent(ControllerEvent event) {

        ControllerPlayer player = m_boundPlayerControllers.get(event.id());

        if (player == null) {
            Log.i("AlnoFenService", "no player for this event");
        }
        else {

            // Only down and up actions reach ButtonAction; any other action is ignored.
            if (event.action().equals(Action.ACTION_DOWN) || event.action().equals(Action.ACTION_UP)) {
                boolean isButtonDown = event.action().equals(Action.ACTION_DOWN);

                ButtonAction(player, event.cCode(), isButtonDown);
            }
        }
    }

    //---------------------------------------------------------------------------------------------
    //this takes a physical id and adds it to the bound players list as the appropriate player number

    private void controllerConnected(String mapping)
    {
        // The expected form is "<physical id>=player_<n>". For example, "pad7=player_2" binds key
        // "pad7" to player 2. A null string or one without "=" is ignored.
        if (mapping != null && mapping.contains("="))
        {
            //get the pieces of the mapping instruction
            String[] pieces = mapping.split("=");

            //first piece is the physical id of the controller
            String key = pieces[0];

            //the second piece is "player_#" where # is the player number
            //next line splits on _ then says we care about index 1
            String which = pieces[1].split("_")[1];

            //which player is it? First go to an int
            int playerNum = Integer.parseInt(which);

            //now create its corresponding GTplayer
            ControllerPlayer whichGTPlayer = new ControllerPlayer(playerNum);

            //then add it to the bound controllers dictionary, setting its controllerID value to reference the physical id
            m_boundPlayerControllers.put(key, whichGTPlayer.bindControllerToMe(key));

            //notify my delegate that a controller has connected
            ControllerAction(whichGTPlayer, true);
        }
    }

    //---------------------------------------------------------------------------------------------
    //this takes a physical id and removes its mapped bound player
    //if there is no mapped player, this does nothing

    private void controllerDisconnected(String key)
    {
        //remove the bound player for this controller id
        //the returned value is the object that was removed from the dictionary
        ControllerPlayer whichGTPlayer = m_boundPlayerControllers.remove(key);

        //if it is not null, it was removed and we should notify
        if (whichGTPlayer != null)
        {
            //notify my delegate that a controller has disconnected
            ControllerAction(whichGTPlayer, false);
        }
    }

    //---------------------------------------------------------------------------------------------

    private void doStartAutoconnect() {
        // this message will start autoconnect in the service
        if (mIsBound) {
            // mService is only non-null between onServiceConnected and onServiceDisconnected, and
            // both checks must pass. A RemoteException is swallowed.
            if (mService != null) {
                try {
                    mService.startAutoconnect();
                } catch (RemoteException e) {
                    // don't care
                }
            }
        }
    }

    //---------------------------------------------------------------------------------------------

    private void handleControllerEvent(ControllerEvent event) {

        // really simple implementation...no multithreading required
        // all calls from IGTController come in on a binder thread
        // therefore the easiest way to handle messages is to just
        // process them in this function

        // so our callback handler function must return quickly otherwise
        // other binder messages will be delayed

        if (event != null)
        {
            //remap the event

            event = remap(event);

            // The code is read after remap, so a remapped event is routed by its new code, not the
            // one the controller sent.
            int code = event.cCode().v();
            // Each range is inclusive at both ends, and codes outside all four ranges are dropped
            // without a call to the subclass.
            if (code >= CommonCodes.__DPAD_BEGIN__.v() && code <= CommonCodes.__DPAD_END__.v()
                    || code >= CommonCodes.__BUTTONS_BEGIN__.v() && code <= CommonCodes.__BUTTONS_END__.v()
                    || code >= CommonCodes.__ANALOG_DPAD_BEGIN__.v() && code <= CommonCodes.__ANALOG_DPAD_END__.v())
            {
                // just call the simulated button handler

                controllerButtonEvent(event);
            }
            else if (code >= CommonCodes.__ANALOG_BEGIN__.v() && code <= CommonCodes.__ANALOG_END__.v())
            {
                controllerAnalogEvent(event);
            }

            // note there are other event types that are not currently handled
        }
    }

    //---------------------------------------------------------------------------------------------

    private void handleControllerInfoMessage(ControllerInfo[] info) {

        // each input source is catalogued into a ControllerInfo object describing
        // the input source
        // the bluetooth address provides a unique id that can be used
        // when mapping the input device to a player within the game
        // name and cname are the names provided for this input source

        Log.i("AlnoFenService","message received from service...controller info data follows:");

        // A null or empty array is only logged; nothing is changed.
        if (info == null) {
            // error
            Log.w("AlnoFenService", "ControllerInfo array is null!");
        }
        else if (info.length == 0) {
            // error
            Log.w("AlnoFenService", "ControllerInfo array length is 0");
        }
        else {
            // loop through the list of ControllerInfo objecs and log their data
            for (ControllerInfo aControllerInfo : info) {
                Log.i("AlnoFenService", 
                        "controller bt address = " + aControllerInfo.btAddress() + " " +
                        "controller name = " + ((aControllerInfo.name() == null)?"(null)":aControllerInfo.name()) + " " +
                        "controller cname = " + ((aControllerInfo.sysCName() == null)?"(null)":aControllerInfo.sysCName()) + " " +
                        "status = " + aControllerInfo.state().toString());
            }
            Log.i("AlnoFenService", "(no more controller info objects in message)");
        }

    }

    //----------------------------------------

    private void handleServiceStatusEvent(ServiceStatusEvent event) {
        // handle the service status update messages

        if (event != null) {
            switch (event.code())
            {
                case CONTROLLER_CONNECTED:
                // Replies to queryCurrentBindings use the same mapping string as a fresh
                // connection, so players already bound are added the same way.
                case QUERY_BOUND_CONTROLLERS_VALUE:
                {
                    Log.i("AlnoFenService", "mapping received: " + ((event.encodedData() == null)?"(null)":event.encodedData()));
                    controllerConnected(event.encodedData());
                    break;
                }

                case CONTROLLER_DISCONNECTED:
                {
                    // Here the encoded data is used directly as the map key, the bare physical id,
                    // not a mapping string.
                    controllerDisconnected(event.encodedData());
                    break;
                }
            }
        }
    }

    //---------------------------------------------------------------------------------------------
    //mConnection is the service connection
    //registers the callback once the service is connected

    private ServiceConnection mConnection = new ServiceConnection() {
        
        public void onServiceConnected(ComponentName name, IBinder boundService) {
            
            mService = IGTController.Stub.asInterface(boundService);
            
            try {

                // get our service connected
                mService.registerCallback(mCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            m_serviceIsConnected = true;
            // The subclass is told the service is up before autoconnect and the bindings query
            // start.
            ServiceStatus(true);

            // start the autoconnection process
            doStartAutoconnect();

            // gotta query the current bindings as well...
            queryCurrentBindings();
        }

        public void onServiceDisconnected(ComponentName name) {
            // the service is gone

            mService = null;
            // The flag is cleared before ServiceStatus(false) so the subclass sees a consistent
            // state during that callback.
            m_serviceIsConnected = false;
            ServiceStatus(false);
        }
    };

    //callback to hear updates from the service concernting service, connection, and commands
    private IGTControllerCallback mCallback = new IGTControllerCallback.Stub() {
        public void controllerEvent(ControllerEvent event) throws RemoteException {
            handleControllerEvent(event);
        }

        public void controllerInfo(ControllerInfo[] info) throws RemoteException {
            handleControllerInfoMessage(info);
        }

        public void serviceStatusUpdateEvent(ServiceStatusEvent event) throws RemoteException {
            handleServiceStatusEvent(event);
        }

        public void commandAck(String cmdCode, String status) throws RemoteException {
            // command acks are ignored
        }
    };

    //---------------------------------------------------------------------------------------------

    public void BindService(Activity activity) {
        // attach service connection to the service

        if (mIsBound == false) {
            // attempt to bind the service; Android 5 and later bind only an explicit component, so
            // the installed service that answers the action is looked up first
            Intent intent = new Intent(IGTController.class.getName());
            ResolveInfo answer = activity.getPackageManager().resolveService(intent, 0);
            if (answer != null) {
                intent.setClassName(answer.serviceInfo.packageName, answer.serviceInfo.name);
                mIsBound = activity.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    //---------------------------------------------------------------------------------------------

    public void queryCurrentBindings() {
        // This needs both a live bind and a connected service. Results come back through
        // mCallback, not as a return value.
        if (mIsBound) {
            if (mService != null) {
                try {
                    mService.queryCurrentBindings();
                } catch (RemoteException e) {
                    // don't care
                }
            }
        }
    }

    //---------------------------------------------------------------------------------------------

    public void hideSystemUI(Activity activity) {
        //Sets the UI to low profile and hides the navigation bar where supported
        try {
            // The two flags are ORed into one visibility setting.
            activity.getWindow().getDecorView().getRootView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LOW_PROFILE |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION); // hide nav bar
         }catch (NoSuchMethodError e) {
            Log.i("AlnoFenService", "We are not ICS");
         }
    }

    //---------------------------------------------------------------------------------------------

    public void UnbindService(Activity activity) {
        // remove the service connection

        if (mIsBound) {
            if (mService != null) {
                try {
                    // The callback is unregistered before unbinding so the service stops calling
                    // into mCallback.
                    mService.unregisterCallback(mCallback);
                } catch (RemoteException e) {
                    // don't care
                }
            }

            // unbind the service and clean up
            activity.unbindService(mConnection);
            // Unbinding does not run onServiceDisconnected, so mService keeps its value, and
            // clearing mIsBound is what stops later autoconnect or query calls.
            mIsBound = false;
        }
    }

    //---------------------------------------------------------------------------------------------

    private Map<CommonCodes, CommonCodes> simpleCodeRemap;

    /*************************************************************************************************************************************/
    /* we can insert any arbitrary mapping of input(s) to output(s) here                                                                 */
    /*************************************************************************************************************************************/

    private ControllerEvent remap(ControllerEvent event){
        
        // An event with a null code passes through unchanged. Otherwise the event is changed in
        // place, and the same object is returned.
        if(event.cCode()!=null) {
            CommonCodes remappedCode = simpleCodeRemap.get(event.cCode());
            // There is one lookup with no chaining, so a remapped code is not remapped again in
            // the same call.
            if (remappedCode != null) {
                event.changeCommonCode(remappedCode);
            }
        }
        return event;
    }

    /*************************************************************************************************************************************/

    //---------------------------------------------------------------------------------------------

    public void removeLeftRemap() {
        simpleCodeRemap.remove(CommonCodes.LEFT_ANALOG_AS_DPAD_DOWN);
        simpleCodeRemap.remove(CommonCodes.LEFT_ANALOG_AS_DPAD_LEFT);
        simpleCodeRemap.remove(CommonCodes.LEFT_ANALOG_AS_DPAD_UP);
        simpleCodeRemap.remove(CommonCodes.LEFT_ANALOG_AS_DPAD_RIGHT);
    }

    //---------------------------------------------------------------------------------------------

    public void addLeftRemap() {
        // The DOWN entry stands for all four, because the four left-stick entries are only ever
        // added or removed together.
        if(simpleCodeRemap.containsKey(CommonCodes.LEFT_ANALOG_AS_DPAD_DOWN)) {
            //already there
        }
        else {
            //need to add
            simpleCodeRemap.put(CommonCodes.LEFT_ANALOG_AS_DPAD_DOWN, CommonCodes.DPAD_DOWN);
            simpleCodeRemap.put(CommonCodes.LEFT_ANALOG_AS_DPAD_LEFT, CommonCodes.DPAD_LEFT);
            simpleCodeRemap.put(CommonCodes.LEFT_ANALOG_AS_DPAD_UP, CommonCodes.DPAD_UP);
            simpleCodeRemap.put(CommonCodes.LEFT_ANALOG_AS_DPAD_RIGHT, CommonCodes.DPAD_RIGHT);
        }
    }

    //---------------------------------------------------------------------------------------------

    public void removeRightRemap() {
        simpleCodeRemap.remove(CommonCodes.RIGHT_ANALOG_AS_DPAD_DOWN);
        simpleCodeRemap.remove(CommonCodes.RIGHT_ANALOG_AS_DPAD_LEFT);
        simpleCodeRemap.remove(CommonCodes.RIGHT_ANALOG_AS_DPAD_UP);
        simpleCodeRemap.remove(CommonCodes.RIGHT_ANALOG_AS_DPAD_RIGHT);
    }

    //---------------------------------------------------------------------------------------------

    public void addRightRemap() {
        // The RIGHT_ANALOG_AS_DPAD_DOWN entry stands for all four right-stick entries, which are
        // added and removed as a set.
        if(simpleCodeRemap.containsKey(CommonCodes.RIGHT_ANALOG_AS_DPAD_DOWN)) {
            //already there
        }
        else {
            //need to add
            simpleCodeRemap.put(CommonCodes.RIGHT_ANALOG_AS_DPAD_DOWN, CommonCodes.A_BUTTON);
            simpleCodeRemap.put(CommonCodes.RIGHT_ANALOG_AS_DPAD_LEFT, CommonCodes.X_BUTTON);
            simpleCodeRemap.put(CommonCodes.RIGHT_ANALOG_AS_DPAD_UP, CommonCodes.Y_BUTTON);
            simpleCodeRemap.put(CommonCodes.RIGHT_ANALOG_AS_DPAD_RIGHT, CommonCodes.B_BUTTON);
        }
    }

    //---------------------------------------------------------------------------------------------
}
