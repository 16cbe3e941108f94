/*
 * Serializable holder for a date and a time, both plain strings.
 */
package com.altavio.modules.pojo;

import java.io.Serializable;

//"datetime": {
//        "date": "2017-01-01",
//        "time": "11:00:00"
//        }
public class DateTime  implements Serializable {
    public String date;
    public String time;
}
