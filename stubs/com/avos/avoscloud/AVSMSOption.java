/* Stand-in for the LeanCloud Android SDK v4 (com.avos.avoscloud, not served): options of an SMS code request
 * (the message template and the kind of message; the app asks for TEXT_SMS, the only kind it names). */
package com.avos.avoscloud;

public class AVSMSOption {
    public enum AVSMS_TYPE {
        TEXT_SMS
    }

    private String templateName;
    private AVSMS_TYPE smsType;

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public void setSmsType(AVSMS_TYPE smsType) {
        this.smsType = smsType;
    }

    String getTemplateName() {
        return templateName;
    }

    AVSMS_TYPE getSmsType() {
        return smsType;
    }
}
