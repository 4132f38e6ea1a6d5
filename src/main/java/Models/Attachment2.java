/*
 * Attachment record carried in SendReciveData2.Attachment2List, with its own Guid and modification
 * date, a MessageGuid and the File content as a String. Gson maps each field by its exact name, so
 * renaming a field changes its JSON key.
 */
package Models;

import java.util.Date;

public class Attachment2 {
    Date AddingModifyingDate;
    String Guid;

    String MessageGuid;
    String File;

    public String getMessageGuid() {
        return MessageGuid;
    }

    public void setMessageGuid(String messageGuid) {
        MessageGuid = messageGuid;
    }

    public String getFile() {
        return File;
    }

    public void setFile(String file) {
        File = file;
    }

    public Date getAddingModifyingDate() {
        return AddingModifyingDate;
    }
    public void setAddingModifyingDate(Date addingModifyingDate) {
        AddingModifyingDate = addingModifyingDate;
    }

    public String getGuid() {
        return Guid;
    }
    public void setGuid(String guid) {
        Guid = guid;
    }
}
