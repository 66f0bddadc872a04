/*
 * Asks for an app to be uninstalled: run writes a request with method uninstall_app and the
 * package name given to the constructor.
 */
package com.android.HandySmartTv.commands;

import com.android.HandySmartTv.controller.NewService;
import com.android.HandySmartTv.tools.JsonFactory;

import org.json.JSONObject;

public class UninstallAppCommand extends AbstractCommand {
    private String pack;
    /**
     * The package name goes under the key pack.
     */
    private final String PACKAGE = "pack";
    
    public UninstallAppCommand(NewService service, String package_name) {
        super(service);
        pack = package_name;
    }
    
    @Override
    public void run() {
        JSONObject jsonMethod = JsonFactory.createRequest();
        JsonFactory.addParams(jsonMethod, "method", "uninstall_app");
        JsonFactory.addParams(jsonMethod, PACKAGE , pack);
        mService.write(jsonMethod.toString());
    }
    
}
