/*
 * Test screen for the amplifier board. The amp switch turns channel A on or off through
 * BoardSerialHelper. The broadcast switch does the same for channel B and, when on, starts a
 * background loop that plays the microphone through the speaker until the switch is turned off.
 * The UART button starts one thread that writes "K" to the USB service every second until the
 * screen is destroyed. Each of the three speaker buttons builds a zeroed command with a distinct
 * first byte, and sendAmpCommand writes it framed ten times on a new thread. USB writes go through
 * the static MainActivity.usbService and are skipped while it is null.
 */
package com.renveno.roboticbell;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import com.renveno.UsbService;

public class ApplifyLocal extends AppCompatActivity {

    Switch internalAmpSwitch;
    Switch broadcastSwitch;

    Button uartTestButton;

    Button spk1TestButton;
    Button spk2TestButton;
    Button spk3TestButton;

    /**
     * Length of each speaker test command.
     */
    public static int bufferSize = 16;

    /**
     * These three are created by startLoopback on the loopback thread and are stopped and released
     * there when the loop ends.
     */
    AudioManager audioManager = null;
    AudioRecord audioRecord = null;
    AudioTrack audioTrack = null;
    /**
     * Holds the latest UART sender so a later tap can check whether it is still alive.
     */
    Thread uartTestThread = null;

    private void startLoopback(){

        // Holds 1024 samples of 16-bit mono; each read fills at most this many.
        short[] buffer = new short[1024];

        audioManager = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);

        // Communication mode applies for the whole loopback, and MODE_NORMAL is restored after the
        // loop exits.
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

        // The recorder and the track both use the minimum buffer size computed for 44100 Hz mono
        // 16-bit input.
        int minBufferSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize);
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize, AudioTrack.MODE_STREAM);

        audioRecord.startRecording();

        audioTrack.play();

        // Copies each recorded block straight to the track while the broadcast switch stays on,
        // so this must never run on the UI thread.
        while(broadcastSwitch.isChecked()){

            // read returns the number of shorts actually read, and that count is used as the write
            // length.
            int size = audioRecord.read(buffer, 0, 1024);

            audioTrack.write(buffer,0,size);

        }

        // Switched off: the recorder, the track and the routing are given back.
        audioRecord.stop();
        audioRecord.release();
        audioTrack.stop();
        audioTrack.release();
        audioManager.setMode(AudioManager.MODE_NORMAL);
    }

    private void sendAmpCommand(byte[] command){

        // Each call starts its own thread, so two quick taps on a speaker button run two senders
        // at the same time.
        Thread t = new Thread() {

            @Override
            public void run() {

                int repeatCount = 0;

                // There are exactly ten passes. The one-second pause happens only when the USB
                // service exists, so with no service the ten passes finish at once and send
                // nothing.
                while(repeatCount < 10) {

                    try {

                        repeatCount += 1;

                        if(MainActivity.usbService != null) {

                            // Frame: the "$P" prefix, then the command bytes, then the trailer
                            // string as written.
                            MainActivity.usbService.write("$P".getBytes());
                            MainActivity.usbService.write(command);
                            MainActivity.usbService.write("/n/r".getBytes());


                            Thread.sleep(1000);
                        }

                    } catch (Exception e) {

                        Log.d("InternalAmp_OFF", e.getMessage());

                    }
                }
            }
        };

        t.start();

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applifylocal);


        internalAmpSwitch = findViewById(R.id.swInternalAmp);
        broadcastSwitch = findViewById(R.id.swEnableBroadcasting);
        uartTestButton = findViewById(R.id.btnUartTest);

        // The amp switch maps to channel A: on sends the A-on command and off sends the A-off
        // command, both asynchronously.
        internalAmpSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(internalAmpSwitch.isChecked()){

                    BoardSerialHelper.sendChannelAOnAsync();



                } else{

                    BoardSerialHelper.sendChannelAOffAsync();

                }
            }

        });


        broadcastSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(broadcastSwitch.isChecked()){

                    // Channel B is switched on before the loopback thread starts.
                    BoardSerialHelper.sendChannelBOnAsync();

                    // Loopback runs until the switch goes off, so it gets its own thread.
                    Thread t = new Thread() {

                        @Override
                        public void run() {

                            startLoopback();
                        }
                    };

                    t.start();

                } else{

                    // The loopback is not stopped here; its loop re-reads the switch and exits by
                    // itself, then releases its resources.
                    BoardSerialHelper.sendChannelBOffAsync();


                }
            }

        });

        uartTestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A tap while the sender still runs starts no second one.
                if(uartTestThread != null && uartTestThread.isAlive()) return;

                uartTestThread = new Thread(){
                    public void run() {

                        // Sends "K" once a second until this screen is destroyed.
                        while(!ApplifyLocal.this.isDestroyed()) {

                            try {

                                if(MainActivity.usbService != null) {

                                    MainActivity.usbService.write("K".getBytes());
                                }
                                Thread.sleep(1000);

                            } catch (Exception e) {

                                Log.d("InternalAmp_OFF", e.getMessage());

                            }

                        }
                    }
                };

                uartTestThread.start();

            }
        });

        spk1TestButton = findViewById(R.id.btnSPK1Test);

        spk1TestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The command is bufferSize bytes long, 16 unless the static field is changed, and
                // all of it is zero except the first byte. That byte selects the speaker: 1 here,
                // 2 and 4 for the other buttons, which are distinct powers of two.
                byte commandByte[] = new byte[bufferSize];

                for(int i = 0; i < bufferSize; i++){

                    commandByte[i] = 0;

                }

                commandByte[0] = 1;

                sendAmpCommand(commandByte);



            }
        });

        spk2TestButton = findViewById(R.id.btnSPK2Test);

        spk2TestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                byte commandByte[] = new byte[bufferSize];

                for(int i = 0; i < bufferSize; i++){

                    commandByte[i] = 0;

                }

                // The first byte is 2 for the second speaker; the rest of the command stays zero.
                commandByte[0] = 2;

                sendAmpCommand(commandByte);



            }
        });


        spk3TestButton = findViewById(R.id.btnSPK3Test);

        spk3TestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                byte commandByte[] = new byte[bufferSize];

                for(int i = 0; i < bufferSize; i++){

                    commandByte[i] = 0;

                }

                // The first byte is 4 for the third speaker; the rest of the command stays zero.
                commandByte[0] = 4;

                sendAmpCommand(commandByte);



            }
        });


    }
}
