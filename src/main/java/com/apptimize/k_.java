package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class k_ extends ApptimizeTestDefinition implements SnapshotViewSource, JsonArrayProvider {
    private static final String[] m;
    private PrimaryRules b;
    private SecondaryRules c;
    private final long i;
    private List<Attribute> g;
    private final Long a;
    private final int e;
    private final int d;
    private final String h;
    private final ApptimizeTestType l;
    private final String j;
    private final Long k;
    private final List<ConfigElement> f;

    // Decodes the obfuscated string table.
    static {
        String[] strings = new String[23];
        String[] target = strings;
        int slot = 0;
        String encoded = "";
        int step = -1;
        decoding: while (true) {
            int current = step;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int position = 0;
            int limit = length;
            char[] buffer = chars;
            int state;
            if (length <= 1) {
                state = 0;
            } else {
                state = 1;
            }
            if (length == 0) state = 1;
            while (true) {
                if (state == 0) {
                    char[] work = buffer;
                    int at = position;
                    while (true) {
                        char ch = work[at];
                        int key;
                        switch (position % 5) {
                            case 0:
                                key = 7;
                                break;
                            case 1:
                                key = 86;
                                break;
                            case 2:
                                key = 45;
                                break;
                            case 3:
                                key = 34;
                                break;
                            default:
                                key = 28;
                                break;
                        }
                        work[at] = (char) (ch ^ key);
                        position++;
                        if (limit != 0) {
                            break;
                        }
                        work = buffer;
                        at = limit;
                    }
                    state = 1;
                    continue;
                }
                if (limit <= position) {
                    String value = new String(buffer).intern();
                    switch (current) {
                        case 0:
                            target[slot] = value;
                            target = strings;
                            slot = 2;
                            encoded = "";
                            step = 1;
                            continue decoding;
                        case 1:
                            target[slot] = value;
                            target = strings;
                            slot = 3;
                            encoded = "";
                            step = 2;
                            continue decoding;
                        case 2:
                            target[slot] = value;
                            target = strings;
                            slot = 4;
                            encoded = "";
                            step = 3;
                            continue decoding;
                        case 3:
                            target[slot] = value;
                            target = strings;
                            slot = 5;
                            encoded = "";
                            step = 4;
                            continue decoding;
                        case 4:
                            target[slot] = value;
                            target = strings;
                            slot = 6;
                            encoded = "";
                            step = 5;
                            continue decoding;
                        case 5:
                            target[slot] = value;
                            target = strings;
                            slot = 7;
                            encoded = "";
                            step = 6;
                            continue decoding;
                        case 6:
                            target[slot] = value;
                            target = strings;
                            slot = 8;
                            encoded = "";
                            step = 7;
                            continue decoding;
                        case 7:
                            target[slot] = value;
                            target = strings;
                            slot = 9;
                            encoded = "";
                            step = 8;
                            continue decoding;
                        case 8:
                            target[slot] = value;
                            target = strings;
                            slot = 10;
                            encoded = "";
                            step = 9;
                            continue decoding;
                        case 9:
                            target[slot] = value;
                            target = strings;
                            slot = 11;
                            encoded = "";
                            step = 10;
                            continue decoding;
                        case 10:
                            target[slot] = value;
                            target = strings;
                            slot = 12;
                            encoded = "";
                            step = 11;
                            continue decoding;
                        case 11:
                            target[slot] = value;
                            target = strings;
                            slot = 13;
                            encoded = "";
                            step = 12;
                            continue decoding;
                        case 12:
                            target[slot] = value;
                            target = strings;
                            slot = 14;
                            encoded = "";
                            step = 13;
                            continue decoding;
                        case 13:
                            target[slot] = value;
                            target = strings;
                            slot = 15;
                            encoded = "";
                            step = 14;
                            continue decoding;
                        case 14:
                            target[slot] = value;
                            target = strings;
                            slot = 16;
                            encoded = "";
                            step = 15;
                            continue decoding;
                        case 15:
                            target[slot] = value;
                            target = strings;
                            slot = 17;
                            encoded = "";
                            step = 16;
                            continue decoding;
                        case 16:
                            target[slot] = value;
                            target = strings;
                            slot = 18;
                            encoded = "";
                            step = 17;
                            continue decoding;
                        case 17:
                            target[slot] = value;
                            target = strings;
                            slot = 19;
                            encoded = "";
                            step = 18;
                            continue decoding;
                        case 18:
                            target[slot] = value;
                            target = strings;
                            slot = 20;
                            encoded = "";
                            step = 19;
                            continue decoding;
                        case 19:
                            target[slot] = value;
                            target = strings;
                            slot = 21;
                            encoded = "";
                            step = 20;
                            continue decoding;
                        case 20:
                            target[slot] = value;
                            target = strings;
                            slot = 22;
                            encoded = "";
                            step = 21;
                            continue decoding;
                        case 21:
                            target[slot] = value;
                            break decoding;
                        default:
                            target[slot] = value;
                            target = strings;
                            slot = 1;
                            encoded = "";
                            step = 0;
                            continue decoding;
                    }
                }
                state = 0;
            }
        }
        m = strings;
    }
    
    public static k_ a(final JSONObject jsonObject, final Environment environment) throws JSONException {
        final boolean flag = Attribute.skip;
        final PrimaryRules primaryRules = PrimaryRules.fromJson(jsonObject, environment);
        final SecondaryRules secondaryRules = SecondaryRules.fromJson(jsonObject, environment);
        final long startTime = jsonObject.getLong(m[5]);
        final int rank = jsonObject.optInt(m[4], -1);
        final int limit = jsonObject.optInt(m[3], -1);
        Long rolloutId = jsonObject.optLong(m[2], -1L);
        if (rolloutId == -1L) {
            rolloutId = null;
        }
        String name;
        if ((name = jsonObject.optString(m[7])) == null || "".equals(name)) {
            name = m[9];
        }
        final ApptimizeTestType testType = ApptimizeTestType.ParseName(jsonObject.optString(m[11]));
        String group;
        if ((group = jsonObject.optString(m[6])) == null || "".equals(group)) {
            group = m[1];
        }
        final ArrayList<Attribute> list = new ArrayList<Attribute>();
        a(list, jsonObject, m[0], environment);
        a(list, jsonObject, m[8], environment);
        Long groupId = jsonObject.optLong(m[10], -1L);
        if (groupId == -1L) {
            groupId = null;
        }
        final k_ result = new k_(primaryRules, secondaryRules, startTime, rolloutId, name, testType, group, list, groupId, rank, limit);
        if (as.a != 0) {
            Attribute.skip = !flag;
        }
        return result;
    }
    
    private static void a(final List<Attribute> list, final JSONObject jsonObject, final String s, final Environment environment) throws JSONException {
        final boolean flag = Attribute.skip;
        final JSONArray array = jsonObject.optJSONArray(s);
        if (array != null) {
            int index = 0;
            do {
                if (index == array.length()) {
                    return;
                }
                list.add(Attribute.fromJson(array.getJSONObject(index), environment));
                index++;
            } while (!flag);
        }
    }
    
    public k_(final PrimaryRules primaryVariants, final SecondaryRules secondaryVariants, final long startTime, final Long rolloutId, final String name, final ApptimizeTestType testType, final String group, final List<Attribute> actions, final Long groupId, final int rank, final int limit) {
        final boolean flag = Attribute.skip;
        this.b = primaryVariants;
        this.c = secondaryVariants;
        this.i = startTime;
        this.a = rolloutId;
        this.h = name;
        this.l = testType;
        this.j = group;
        this.g = actions;
        this.k = groupId;
        this.d = rank;
        this.e = limit;
        for (final Attribute action : actions) {
            if (action instanceof io) {
                final Iterator<?> iterator = ((io) action).f().a.iterator();
                do {
                    if (!iterator.hasNext()) {
                        break;
                    }
                    ((l8) iterator.next()).a(startTime);
                } while (!flag);
            }
            if (flag) {
                break;
            }
        }
        this.f = Collections.unmodifiableList(new ArrayList<>(this.f()));
    }
    
    public JSONObject n() throws JSONException {
        final boolean flag = Attribute.skip;
        final JSONObject jsonObject = new JSONObject();
        this.b.toJson(jsonObject);
        this.c.toJson(jsonObject);
        jsonObject.put(m[13], this.i);
        jsonObject.put(m[17], this.d);
        jsonObject.put(m[22], this.e);
        if (this.a != null) {
            jsonObject.put(m[21], this.a);
        }
        if (!this.h.equals(m[20])) {
            jsonObject.put(m[19], this.h);
        }
        if (this.l != null && this.l.getTypeName() != null) {
            jsonObject.put(m[15], this.l.getTypeName());
        }
        if (!this.j.equals(m[14])) {
            jsonObject.put(m[18], this.j);
        }
        if (!this.g.isEmpty()) {
            final JSONArray jsonArray = new JSONArray();
            for (final Attribute action : this.g) {
                jsonArray.put(action.toJson());
                if (flag) {
                    break;
                }
            }
            jsonObject.put(m[12], jsonArray);
        }
        if (this.k != null) {
            jsonObject.put(m[16], this.k);
        }
        return jsonObject;
    }
    
    public String k() {
        return this.h;
    }
    
    public Long g() {
        return this.a;
    }
    
    public ApptimizeTestType j() {
        return this.l;
    }
    
    public List<Attribute> f() {
        return this.g;
    }
    
    @Override
    public List<ValueRule> getIncludeRules() {
        return this.b.getAll();
    }
    
    @Override
    public List<ValueRule> getExcludeRules() {
        return this.c.getAll();
    }
    
    @Override
    public Long getTimestamp() {
        return this.i;
    }
    
    public long h() {
        return this.i;
    }
    
    public int m() {
        return this.d;
    }
    
    public int i() {
        return this.e;
    }
    
    public String l() {
        return this.j;
    }
    
    public Long e() {
        return this.k;
    }
    
    @Override
    public JSONArray buildJsonArray(final Context2 context) {
        return ValueRule.toJsonArrayFor(ValueRule.matching(this.getIncludeRules(), context), context);
    }
    
    @Override
    public JSONArray toJsonArray(final Context2 context) {
        return ValueRule.toJsonArrayFor(ValueRule.nonMatching(this.getIncludeRules(), context), context);
    }
    
    @Override
    public boolean accept(final ConfigVisitor visitor) {
        return visitor.visit(this);
    }
    
    @Override
    public List<ConfigElement> getChildren() {
        return this.f;
    }

    @Override
    public String getName() {
        return k();
    }

    @Override
    public long getTimestamp2() {
        return h();
    }

    @Override
    public String getRolloutId() {
        return a == null ? null : a.toString();
    }

    @Override
    public String getGroup() {
        return l();
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return n();
    }

    @Override
    public List<Attribute> getActions() {
        return f();
    }
}
