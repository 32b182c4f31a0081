package com.apptimize;

/** What a Notifiable is told about. */
class EventData {
}
