/*
 * Holds one server entry as read by parseServers. Only name, online and the three flags are copied
 * on into Config.
 */
package com.fentatix.game.launcher.schemas;

public class Server {
    public String name, image_url;
    public Integer online, max_online;
    /**
     * Boxed Booleans are null until set, so a Server from the no-argument constructor has no flag
     * values yet.
     */
    public Boolean double_exp, update, shipping;

    public Server() {}
    public Server(String name, String image_url, Integer online, Integer max_online, Boolean double_exp, Boolean update, Boolean shipping) {
        this.name = name;
        this.image_url = image_url;
        this.online = online;
        this.max_online = max_online;
        this.double_exp = double_exp;
        this.update = update;
        this.shipping = shipping;
    }
}
