package com.belraria.automation.luna.service;

import com.belraria.automation.test.NovacomUtility;
import com.belraria.automation.utils.Utility;
import com.belraria.novacom.INovacomDevice;
import com.belraria.novacom.NovacomException;

import java.io.IOException;

public class JustCharge {
    
    private static final String SHELL = "dismiss_charge.sh";
    private static final String REMOTE_FILE = "/tmp/" + SHELL;
    /**
     * The deadline is the given minutes after the call, e.g. 30 gives 1,800,000 ms. The deadline
     * check runs before each 10 s sleep, so a zero or negative value throws before any grep.
     */
    public static void waitForJustCharge(INovacomDevice novacom,int minutes) throws IOException, NovacomException 
    {
        long endTime=System.currentTimeMillis()+minutes*60*1000L;
        do{
            if(endTime<=System.currentTimeMillis())
            {
                throw new IOException("Can't find Just Charge in "+minutes+" minutes");
            }
            Utility.sleep(10*1000);
        }while(NovacomUtility.run(novacom,"/bin/grep",new String[]{"name=StorageModeAlert","/var/log/messages"}).length<=0);
    }

}
