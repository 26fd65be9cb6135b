// API stand-in: a small working replacement for the vendor's cloud API (see StandInServer). Not the vendor's code.
package standin.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/** Sharing a device with other accounts, transfer of ownership, and partners (contractors) a device is assigned to. */
final class Sharing {
    private final Store store;

    Sharing(Store store) {
        this.store = store;
    }

    /** False when the path is not a sharing or partner call. */
    boolean handle(Call c, Store.Account a) {
        switch (c.path) {
            case "sharetolist":
            case "sharetolistbiz":
                shares(c, a);
                return true;
            case "autosharedevice":
                share(c, a, null);
                return true;
            case "sharedevicesa":
                share(c, a, "superadmin");
                return true;
            case "sharedeviceadmin":
                share(c, a, "admin");
                return true;
            case "unsharedevice":
            case "unsharedevicesa":
            case "unsharedeviceadmin":
                unshare(c, a);
                return true;
            case "acceptsharedevice": {
                Store.Device d = store.visibleDevice(a, c.required("serialNumber"));
                Store.Share s = d.shares.get(a.username.toLowerCase());
                if (s == null) throw new Call.Failure(400, "This device is yours, not shared with you.");
                s.accepted = 1;
                c.ok("You now see " + d.name + ".");
                return true;
            }
            case "transferowner":
                transfer(c, a);
                return true;
            case "partnerdeviceinfo":
                partnerInfo(c, a);
                return true;
            case "assigndevices":
                assign(c, a);
                return true;
            case "rejectrequest":
                reject(c, a);
                return true;
            case "devicereactivate":
                reactivate(c, a);
                return true;
        }
        return false;
    }

    /** The accounts a device is shared with, as SharedToFromDevice reads them. */
    private void shares(Call c, Store.Account a) {
        Store.Device d = store.visibleDevice(a, c.required("serialNumber"));
        JsonArray list = new JsonArray();
        for (Map.Entry<String, Store.Share> e : d.shares.entrySet()) {
            Store.Account other = store.account(e.getKey());
            JsonObject o = new JsonObject();
            o.addProperty("OwnerDeviceShare", 1);
            o.addProperty("UserNotifAccept", e.getValue().accepted);
            o.addProperty("OwnerNotifShare", e.getValue().notification);
            o.addProperty("SerialNumber", d.serialNumber);
            o.addProperty("DeviceName", d.name);
            o.addProperty("Email", e.getKey());
            o.addProperty("GivenName", other == null ? "" : other.givenName);
            o.addProperty("LastName", other == null ? "" : other.lastName);
            o.addProperty("notificationId", Store.sha256Hex(d.serialNumber + e.getKey()).substring(0, 10));
            o.addProperty("Active", other != null && other.verified ? 1 : 0);
            list.add(o);
        }
        c.json(list);
    }

    /** The owner shares; admins and superadmins may also share devices they see, each through their own call. */
    private void share(Call c, Store.Account a, String role) {
        if (role != null && !role.equalsIgnoreCase(a.role) && !(role.equals("admin") && "superadmin".equalsIgnoreCase(a.role))) {
            throw new Call.Failure(403, "Forbidden");
        }
        Store.Device d = role == null ? store.ownedDevice(a, c.required("serialNumber")) : store.visibleDevice(a, c.required("serialNumber"));
        Store.Account other = store.accountOrFail(c.required("username"));
        if (d.isOwner(other)) throw new Call.Failure(400, other.username + " owns this device.");
        if (d.shares.containsKey(other.username.toLowerCase())) throw new Call.Failure(400, d.name + " is already shared with " + other.username + ".");
        Store.Share s = new Store.Share();
        s.notification = c.intField("notification", 1);
        s.role = role;
        d.shares.put(other.username.toLowerCase(), s);
        store.mail(other.username, a.username + " shared " + d.name + " with you", "Open the app to see " + d.name + ".", null);
        c.ok(d.name + " is shared with " + other.username + ".");
    }

    /** The owner (or an admin) removes any share; a user may remove a device shared with them from their own list. */
    private void unshare(Call c, Store.Account a) {
        Store.Device d = store.visibleDevice(a, c.required("serialNumber"));
        String username = c.required("username").toLowerCase();
        boolean self = username.equalsIgnoreCase(a.username);
        if (!self && !d.isOwner(a) && !"admin".equalsIgnoreCase(a.role) && !"superadmin".equalsIgnoreCase(a.role)) {
            throw new Call.Failure(400, "Only the owner of " + d.name + " can do this.");
        }
        if (d.shares.remove(username) == null) throw new Call.Failure(400, d.name + " is not shared with " + username + ".");
        c.ok(self ? d.name + " was removed from your list." : d.name + " is no longer shared with " + username + ".");
    }

    private void transfer(Call c, Store.Account a) {
        Store.Device d = store.ownedDevice(a, c.required("serialNumber"));
        Store.Account other = store.accountOrFail(c.required("email"));
        if (d.isOwner(other)) throw new Call.Failure(400, "You already own " + d.name + ".");
        d.owner = other.username;
        d.shares.remove(other.username.toLowerCase());
        store.mail(other.username, a.username + " transferred " + d.name + " to you", "You own " + d.name + " now.", null);
        c.ok(d.name + " now belongs to " + other.username + ".");
    }

    private JsonObject partner(String email, String name) {
        for (JsonElement e : store.read("partners.json").getAsJsonArray()) {
            JsonObject p = e.getAsJsonObject();
            if ((email != null && email.equalsIgnoreCase(p.get("email").getAsString()))
                    || (email == null && name != null && name.equalsIgnoreCase(p.get("name").getAsString()))) return p;
        }
        throw new Call.Failure(400, "Unknown partner: " + (email != null ? email : name));
    }

    /**
     * partnerdeviceinfo: with "macAddress" (it carries the serial number) the partners of that device as
     * [{contractorEmail,status}]; with "email"/"ContractorName" the user's devices assigned to that partner, as
     * ContractorDevice reads them.
     */
    private void partnerInfo(Call c, Store.Account a) {
        JsonArray list = new JsonArray();
        String serial = c.field("macAddress");
        if (serial != null && !serial.isEmpty()) {
            Store.Device d = store.devices.containsKey(serial) ? store.visibleDevice(a, serial) : store.deviceByMac(serial);
            if (d == null) throw new Call.Failure(404, "Unknown device: " + serial);
            for (Map.Entry<String, Integer> p : d.partners.entrySet()) {
                JsonObject o = new JsonObject();
                o.addProperty("contractorEmail", p.getKey());
                o.addProperty("status", p.getValue());
                list.add(o);
            }
        } else {
            String email = partner(c.field("email"), c.field("ContractorName")).get("email").getAsString();
            for (Store.Device d : store.devicesOf(a)) {
                Integer status = d.partners.get(email.toLowerCase());
                if (status == null) continue;
                JsonObject o = new JsonObject();
                o.addProperty("status", status);
                o.addProperty("DeviceName", d.name);
                o.addProperty("serialNumber", d.serialNumber);
                o.addProperty("macAddress", d.macAddress);
                list.add(o);
            }
        }
        c.json(list);
    }

    /** assigndevices: a JSON body {email, ContractorName, macAddress:[serial numbers or MAC addresses]}; each assignment starts pending. */
    private void assign(Call c, Store.Account a) {
        JsonObject body = c.jsonObject("json");
        JsonObject p = partner(body.has("email") ? body.get("email").getAsString() : null,
                body.has("ContractorName") ? body.get("ContractorName").getAsString() : null);
        String email = p.get("email").getAsString().toLowerCase();
        JsonArray serials = body.getAsJsonArray("macAddress");
        if (serials == null || serials.size() == 0) throw new Call.Failure(400, "No device was chosen.");
        int limit = p.has("deviceLimit") ? p.get("deviceLimit").getAsInt() : 0;
        int assigned = 0;
        for (Store.Device d : store.devices.values()) if (d.partners.containsKey(email)) assigned++;
        for (JsonElement s : serials) {
            // Serial numbers, or the MAC addresses the share screen sends.
            Store.Device byMac = store.devices.containsKey(s.getAsString()) ? null : store.deviceByMac(s.getAsString());
            Store.Device d = store.ownedDevice(a, byMac != null ? byMac.serialNumber : s.getAsString());
            if (!d.partners.containsKey(email)) {
                if (limit > 0 && assigned >= limit) throw new Call.Failure(400, p.get("name").getAsString() + " takes no more devices.");
                d.partners.put(email, 0);
                assigned++;
            }
        }
        store.mail(email, a.username + " shared devices with you", serials.toString(), null);
        c.ok(serials.size() + " device(s) sent to " + p.get("name").getAsString() + ".");
    }

    private void reject(Call c, Store.Account a) {
        Store.Device d = store.ownedDevice(a, c.required("serialNumber"));
        String email = partner(c.field("email"), c.field("ContractorName")).get("email").getAsString().toLowerCase();
        if (d.partners.remove(email) == null) throw new Call.Failure(400, d.name + " is not shared with this partner.");
        c.ok(d.name + " is no longer shared with this partner.");
    }

    /** devicereactivate: a terminated assignment asks the partner again (pending). */
    private void reactivate(Call c, Store.Account a) {
        String key = c.required("macAddress");
        Store.Device d = store.devices.containsKey(key) ? store.device(key) : store.deviceByMac(key);
        if (d == null || !d.isOwner(a)) throw new Call.Failure(400, "Unknown device: " + key);
        String email = partner(c.field("email"), c.field("ContractorName")).get("email").getAsString().toLowerCase();
        Integer status = d.partners.get(email);
        if (status == null || status != 2) throw new Call.Failure(400, d.name + " is not terminated with this partner.");
        d.partners.put(email, 0);
        c.ok("We asked the partner to take " + d.name + " again.");
    }
}
