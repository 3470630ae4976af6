/*
 * Generates test objects for registered classes whose fields carry the OMocking annotation.
 * registerType records each annotated field. rebuild then fills one map of field values per object
 * and creates the objects through their setters. Each field's values come from a list, a range, a
 * counter, a date range, or a field of another registered class it joins to. Fields are built in
 * two passes, plain fields first and joining fields second, so most join targets already hold
 * values when they are read. All of this state is kept in the classes map and lives across calls.
 */
package com.calvatro.util.mocking;

import com.calvatro.util.date.TimeUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class OMockingManager {
    /**
     * support data type.
     */
    private static final Set<Class<?>> SUPPORTED_TYPES = new HashSet<Class<?>>();

    static {
        // Types are matched by exact class equality in registerType, so a field whose declared
        // type is a subclass or another wrapper of one of these nine is rejected.
        for (Class<?> clazz : new Class<?>[] {
                int.class,
                Integer.class,
                String.class,
                long.class,
                Long.class,
                double.class,
                Double.class,
                BigDecimal.class,
                Date.class,
        }){
            SUPPORTED_TYPES.add(clazz);
        }
    }

    /**
     * Seeds the counter of every field registered later, and so the first sequential value each
     * such field produces.
     */
    private final int idStartFrom;
    /**
     * When true, rebuild fails on a join to an unregistered class. When false, that joining field
     * is skipped and its setter receives null.
     */
    private final boolean strictJoin;

    /**
     * Keyed by fully qualified class name, so registering the same class again finds and updates
     * the same entry.
     */
    private final Map<String, MockingClass> classes = new HashMap<String, MockingClass>();

    /**
     * Defaults to strict joins with counters starting at 100000.
     */
    public OMockingManager() { this(true); }
    public OMockingManager(boolean strictJoin) { this(100000, strictJoin); }
    public OMockingManager(int idStartFrom, boolean strictJoin) {
        this.idStartFrom = idStartFrom;
        this.strictJoin = strictJoin;
    }

    /**
     * register an entity class.
     * @param mockingType entity class.
     * @param mockingInstances number of instances that will be mocked.
     */
    public void registerType(Class<?> mockingType, int mockingInstances) {
        // Only fields declared directly on the class are scanned, not inherited ones. A class with
        // no annotated field is never added to classes.
        for (Field field : mockingType.getDeclaredFields()) {
            OMocking mocking = field.getAnnotation(OMocking.class);
            if (mocking != null) {
                if (!SUPPORTED_TYPES.contains(field.getType())) {
                    throw new UnsupportedOperationException(String.format("%s.%s: type %s is not supported.", mockingType.getName(), field.getName(), field.getType().getName()));
                }
                MockingClass clazz = classes.get(mockingType.getName());
                // A different instance count replaces the entry, which drops fields registered
                // earlier. The same count keeps the entry, and a field of the same name is
                // overwritten with a fresh counter.
                if (clazz == null || clazz.n != mockingInstances) {
                    clazz = new MockingClass(mockingType, mockingInstances);
                    classes.put(mockingType.getName(), clazz);
                }
                clazz.fields.put(field.getName(), new ClassField(clazz, field, field.getType(), mocking, idStartFrom));

            }
        }
    }

    /**
     * build mocking instances of fields of a class.
     * @param cf field of a entity class.
     */
    private void build(ClassField cf) {
        // Each call gets its own unseeded generator, so values differ from run to run and from
        // field to field.
        Random rand = new Random();
        // Used only for the Date branch, to parse the annotation's range bounds.
        SimpleDateFormat dateFormat = new SimpleDateFormat(cf.mocking.dateFormat());
        // Ignored fields are left out of every map, so their setters later receive null. The built
        // flag stops a second build of the same field within one rebuild.
        if (!cf.built && !cf.ignore) {
            // Grows the shared list of value maps to n, so whichever field of the class builds
            // first creates the maps and the rest fill them.
            while (cf.clazz.instances.size() < cf.clazz.n) {
                cf.clazz.instances.add(new HashMap<String, Object>());
            }
            if (cf.joinTo != null) {
                // A join copies the target's value as it stands, so both fields must declare
                // exactly the same type.
                if (!cf.type.equals(cf.joinTo.type)) {
                    throw new ClassCastException(String.format("join %s.%s cannot convert type:%s to %s.", cf.clazz.clazz.getName(), cf.field.getName(), cf.type.getSimpleName(), cf.joinTo.type.getSimpleName()));
                }

                // The target class is looked up among all registered classes, not only those being
                // rebuilt, so its current values are used even if it is not rebuilt here.
                MockingClass joinClass = classes.get(cf.joinTo.clazz.clazz.getName());
                for (int i = 0; i < cf.clazz.n; i++) {
                    // nullPercentage is read as a percent. For example, 25 leaves about a quarter
                    // of values absent, 0 never does and 100 always does. Removing the key makes
                    // the later setter call pass null.
                    if (rand.nextDouble() * 100 < cf.mocking.nullPercentage()) {
                        cf.clazz.instances.get(i).remove(cf.field.getName());
                        continue;
                    }

                    // A join to its own class may only pick from earlier objects. Object 0 has
                    // nothing to pick from, object 5 picks among indexes 0 to 4.
                    int size = cf.clazz.clazz.equals(joinClass.clazz) ? i : joinClass.instances.size();
                    // When nulls are allowed at all, a pool of up to 3 candidates always yields
                    // null. For a self-join this means objects 0 to 3 are always null.
                    if (size <= 3 && cf.mocking.nullPercentage() > 0) {
                        // with at most 3 candidate values, the joined value may be null.
                        cf.clazz.instances.get(i).remove(cf.field.getName());
                        continue;
                    }

                    if (cf.mocking.joinUnique()) {
                        Object value = null;
                        // Up to 10 random picks look for a target value that is non-null and not
                        // yet used by this field.
                        for (int t = 0; t < 10; t++) {
                            Map<String, Object> joinObject = size == 0 ? null : joinClass.instances.get(rand.nextInt(size));
                            value = joinObject == null ? null : joinObject.get(cf.joinTo.field.getName());
                            if (value == null || cf.uniqueJoins.contains(value)) {
                                value = null;
                            } else { break; }
                        }
                        if (value == null) {
                            // The fallback scans the whole target list in order. This ignores the
                            // self-join limit, so later objects can be chosen here.
                            for (int j = 0; j < joinClass.instances.size(); j++) {
                                Map<String, Object> joinObject = joinClass.instances.get(j);
                                value = joinObject.get(cf.joinTo.field.getName());
                                if (value == null || cf.uniqueJoins.contains(value)) {
                                    value = null;
                                } else { break; }
                            }
                            // Thrown when every target value is null or already taken, for example
                            // when there are more joining objects than distinct target values.
                            if (value == null) {
                                throw new UnsupportedOperationException(String.format("can not match unique %s.%s value from %d %s instances.", cf.clazz.clazz.getName(), cf.field.getName(), joinClass.instances.size(), joinClass.clazz.getName()));
                            }
                        }
                        // Remembers the value so no later object of this field reuses it. rebuild
                        // clears this set.
                        cf.uniqueJoins.add(value);
                        cf.clazz.instances.get(i).put(cf.field.getName(), value);
                    } else {
                        // With an empty pool the value is null and is stored as a present key with
                        // a null value.
                        Map<String, Object> joinObject = size == 0 ? null : joinClass.instances.get(rand.nextInt(size));
                        Object value = joinObject == null ? null : joinObject.get(cf.joinTo.field.getName());
                        cf.clazz.instances.get(i).put(cf.field.getName(), value);
                    }
                }
                cf.built = true;
            } else {
                String field = cf.field.getName();
                if (int.class.equals(cf.type) || Integer.class.equals(cf.type) || String.class.equals(cf.type)) {

                    // Settings are checked in a fixed order: an explicit value list wins, then a
                    // range with a positive upper bound, otherwise a sequential counter.
                    if (cf.mocking.numberValues().length > 0) {

                        for (Map<String, Object> instance : cf.clazz.instances) {
                            if (rand.nextDouble() * 100 < cf.mocking.nullPercentage()) {
                                instance.remove(field);
                                continue;
                            }
                            // Listed values are rounded to the nearest int, so 2.5 becomes 3.
                            int value = (int) Math.round(cf.mocking.numberValues()[rand.nextInt(cf.mocking.numberValues().length)]);
                            if (String.class.equals(cf.type)) {
                                String prefix = cf.mocking.stringPrefixs().length > 0
                                        ? cf.mocking.stringPrefixs()[rand.nextInt(cf.mocking.stringPrefixs().length)]: "";
                                // The format is applied only when it contains a "d". For example,
                                // prefix "U" with format "%05d" turns 42 into "U00042", while
                                // without such a format 42 becomes "U42".
                                String variable = cf.mocking.stringFormat().contains("d") ?
                                        String.format(cf.mocking.stringFormat(), value) : value + "";
                                instance.put(field, prefix + variable);
                            } else { instance.put(field, value); }
                        }

                    } else if (cf.mocking.numberRangeTo() > 0) {

                        for (Map<String, Object> instance : cf.clazz.instances) {
                            if (rand.nextDouble() * 100 < cf.mocking.nullPercentage()) {
                                instance.remove(field);
                                continue;
                            }
                            // The range is truncated to int and nextInt gives from inclusive to to
                            // exclusive. From 10 to 20 yields 10 through 19. A range of zero or
                            // less makes nextInt throw.
                            int range = (int) (cf.mocking.numberRangeTo() - cf.mocking.numberRangeFrom());
                            int value = rand.nextInt(range) + (int) cf.mocking.numberRangeFrom();
                            if (String.class.equals(cf.type)) {
                                String prefix = cf.mocking.stringPrefixs().length > 0
                                        ? cf.mocking.stringPrefixs()[rand.nextInt(cf.mocking.stringPrefixs().length)]: "";
                                String variable = cf.mocking.stringFormat().contains("d") ?
                                        String.format(cf.mocking.stringFormat(), value) : value + "";
                                instance.put(field, prefix + variable);
                            } else { instance.put(field, value); }
                        }

                    } else {

                        for (Map<String, Object> instance : cf.clazz.instances) {
                            if (rand.nextDouble() * 100 < cf.mocking.nullPercentage()) {
                                instance.remove(field);
                                continue;
                            }
                            // The counter is shared by rebuilds and is not reset, so each rebuild
                            // continues where the last stopped. Objects left null do not consume a
                            // number.
                            int value = (int) (cf.lastNumber ++);
                            if (String.class.equals(cf.type)) {
                                String prefix = cf.mocking.stringPrefixs().length > 0
                                        ? cf.mocking.stringPrefixs()[rand.nextInt(cf.mocking.stringPrefixs().length)]: "";
                                String variable = cf.mocking.stringFormat().contains("d") ?
                                        String.format(cf.mocking.stringFormat(), value) : value + "";
                                instance.put(field, prefix + variable);
                            } else { instance.put(field, value); }
                        }
                    }

                } else if (long.class.equals(cf.type) || Long.class.equals(cf.type)) {
                    if (cf.mocking.numberValues().length > 0) {

                        for (Map<String, Object> instance : cf.clazz.instances) {
                            if (rand.nextDouble() * 100 < cf.mocking.nullPercentage()) {
                                instance.remove(field);
                                continue;
                            }
                            // Math.round on a double returns a long, which matches the boxed Long
                            // the setter expects.
                            instance.put(
                                    field, Math.round(cf.mocking.numberValues()[rand.nextInt(cf.mocking.numberValues().length)])
                            );
                        }

                    } else if (cf.mocking.numberRangeTo() > 0) {

                        for (Map<String, Object> instance : cf.clazz.instances) {
                            if (rand.nextDouble() * 100 < cf.mocking.nullPercentage()) {
                                instance.remove(field);
                                continue;
                            }
                            long range = (long) (cf.mocking.numberRangeTo() - cf.mocking.numberRangeFrom());
                            // Scaling a double keeps large long ranges within reach. From 0 to
                            // 1000 yields 0 through 999 after truncation.
                            long r = (long) (rand.nextDouble() * range);
                            instance.put(field, r + (long) cf.mocking.numberRangeFrom());
                        }

                    } else {

                        for (Map<String, Object> instance : cf.clazz.instances) {
                            if (rand.nextDouble() * 100 < cf.mocking.nullPercentage()) {
                                instance.remove(field);
                                continue;
                            }
                            instance.put(field, (long) (cf.lastNumber ++));
                        }
                    }
                } else if (double.class.equals(cf.type) || Double.class.equals(cf.type) || BigDecimal.class.equals(cf.type)) {

                    if (cf.mocking.numberValues().length > 0) {

                        for (Map<String, Object> instance : cf.clazz.instances) {
                            if (rand.nextDouble() * 100 < cf.mocking.nullPercentage()) {
                                instance.remove(field);
                                continue;
                            }
                            // For BigDecimal the double is converted exactly, so a listed 0.1
                            // carries its full binary expansion rather than the decimal 0.1.
                            double value = cf.mocking.numberValues()[rand.nextInt(cf.mocking.numberValues().length)];
                            if (BigDecimal.class.equals(cf.type)) {
                                instance.put(field, new BigDecimal(value));
                            } else {
                                instance.put(field, value);
                            }
                        }

                    } else if (cf.mocking.numberRangeTo() > 0) {

                        for (Map<String, Object> instance : cf.clazz.instances) {
                            if (rand.nextDouble() * 100 < cf.mocking.nullPercentage()) {
                                instance.remove(field);
                                continue;
                            }
                            double range = cf.mocking.numberRangeTo() - cf.mocking.numberRangeFrom();
                            // Uniform in from inclusive to to exclusive. From 1 to 3 gives values
                            // in [1.0, 3.0).
                            double value = rand.nextDouble() * range + cf.mocking.numberRangeFrom();
                            if (BigDecimal.class.equals(cf.type)) {
                                instance.put(field, new BigDecimal(value));
                            } else {
                                instance.put(field, value);
                            }
                        }

                    } else {

                        for (Map<String, Object> instance : cf.clazz.instances) {
                            if (rand.nextDouble() * 100 < cf.mocking.nullPercentage()) {
                                instance.remove(field);
                                continue;
                            }
                            double value = (cf.lastNumber ++);
                            if (BigDecimal.class.equals(cf.type)) {
                                instance.put(field, new BigDecimal(value));
                            } else {
                                instance.put(field, value);
                            }
                        }
                    }
                } else if (Date.class.equals(cf.type)) {
                    Date dateFrom = null;
                    Date dateTo = null;
                    try {
                        // An empty bound falls back to a default below. If the first parse fails,
                        // the second is skipped, so both bounds take their defaults.
                        dateFrom = cf.mocking.dateRangeFrom().length() > 0 ? dateFormat.parse(cf.mocking.dateRangeFrom()) : null;
                        dateTo = cf.mocking.dateRangeTo().length() > 0 ? dateFormat.parse(cf.mocking.dateRangeTo()) : null;
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Without a lower bound the range starts at the time of building.
                    if (dateFrom == null) { dateFrom = new Date(); }
                    // The default span is one 365-day year, 31,536,000,000 ms.
                    if (dateTo == null) { dateTo = new Date(dateFrom.getTime() + 365 * TimeUtils.TIME_DAY); }

                    for (Map<String, Object> instance : cf.clazz.instances) {
                        if (rand.nextDouble() * 100 < cf.mocking.nullPercentage()) {
                            instance.remove(field);
                            continue;
                        }
                        // Dates are spread uniformly between the bounds at millisecond precision.
                        long range = dateTo.getTime() - dateFrom.getTime();
                        long value = (long) (rand.nextDouble() * range) + dateFrom.getTime();
                        instance.put(field, new Date(value));
                    }
                }
                // Reached for every supported type, so the field counts as built even when all its
                // values came out null.
                cf.built = true;
            }
        }
    }

    /**
     * rebuild instances data for given MockingClasses.
     * @param mockingTypes   classes to be rebuilt.
     * @return   rebuilt instances.
     * @throws Exception if any error happens.
     */
    public Map<Class<?>, List<Object>> rebuild(Class<?>... mockingTypes) throws Exception {
        // Only registered classes are collected. Names not registered are skipped here and in the
        // result.
        Set<String> keys = new HashSet<String>();
        for (Class<?> clazz : mockingTypes) {
            MockingClass mc = classes.get(clazz.getName());
            if (mc != null) {
                keys.add(mc.clazz.getName());
                // Fresh maps are created on the next build, so values from an earlier rebuild
                // never leak into this one. Counters and ignore flags are kept.
                mc.instances.clear();
                for (Map.Entry<String, ClassField> e : mc.fields.entrySet()) {
                    e.getValue().built = false;
                    e.getValue().uniqueJoins.clear();
                }
            }
        }
        for (String key : keys) {
            MockingClass clazz = classes.get(key);
            for (Map.Entry<String, ClassField> entry : clazz.fields.entrySet()) {
                ClassField cf = entry.getValue();
                // joinClass left at Object means the field does not join. Every other value must
                // name a registered class and one of its annotated fields.
                if (!Object.class.equals(cf.mocking.joinClass())) {
                    MockingClass joinClass = classes.get(cf.mocking.joinClass().getName());
                    if (joinClass == null) {
                        if (strictJoin) {
                            throw new ClassNotFoundException(cf.mocking.joinClass().getName());
                        } else {
                            cf.ignore = true;
                        }
                    } else {
                        // The target must itself be an annotated field of the joined class.
                        ClassField joinField = joinClass.fields.get(cf.mocking.joinFieldName());
                        if (joinField == null) {
                            throw new NoSuchMethodException(String.format("field: %s.%s not found", cf.mocking.joinClass().getName(), cf.mocking.joinFieldName()));
                        }
                        cf.joinTo = joinField;
                    }
                }
            }
        }
        // Plain fields are built first so that their values exist before joining fields read them.
        for (String key : keys) {
            MockingClass clazz = classes.get(key);
            for (Map.Entry<String, ClassField> entry : clazz.fields.entrySet()) {
                ClassField cf = entry.getValue();
                if (Object.class.equals(cf.mocking.joinClass())) {
                    build(cf);
                }
            }
        }
        // Joining fields are built in HashMap order, so a join whose target is itself a joining
        // field may read it before or after it is built.
        for (String key : keys) {
            MockingClass clazz = classes.get(key);
            for (Map.Entry<String, ClassField> entry : clazz.fields.entrySet()) {
                ClassField cf = entry.getValue();
                if (!Object.class.equals(cf.mocking.joinClass())) {
                    build(cf);
                }
            }
        }

        Map<Class<?>, List<Object>> classInstances = new HashMap<Class<?>, List<Object>>();
        for (Class<?> mockingType : mockingTypes) {
            MockingClass clazz = classes.get(mockingType.getName());
            if (clazz == null) {
                continue;
            }
            List<Object> instances = new ArrayList<Object>(clazz.instances.size());
            for (int i = 0; i < clazz.instances.size(); i++) {
                // Requires an accessible no-argument constructor. One object is created per value
                // map.
                instances.add(clazz.clazz.newInstance());
            }
            classInstances.put(clazz.clazz, instances);

            for (Map.Entry<String, ClassField> entry : clazz.fields.entrySet()) {
                ClassField cf = entry.getValue();
                // The setter name is "set" plus the field name with its first letter upper-cased,
                // for example setUserId for userId. It must be public and take exactly the field's
                // declared type.
                String setMethodName = "set" + cf.field.getName().substring(0, 1).toUpperCase() + cf.field.getName().substring(1);
                Method setMethod = clazz.clazz.getMethod(setMethodName, cf.type);
                for (int i = 0; i < clazz.instances.size(); i++) {
                    Object value = clazz.instances.get(i).get(cf.field.getName());
                    // A missing key yields null, so absent and ignored fields are explicitly set
                    // to null.
                    setMethod.invoke(instances.get(i), value);
                }
            }
        }
        return classInstances;
    }

    /**
     * build instances.
     * @return  instances builded.
     * @throws Exception any error happens.
     */
    public Map<Class<?>, List<Object>> build() throws Exception {
        // Rebuilds every registered class together, so joins between them resolve within one pass.
        List<String> keys = new ArrayList<String>(classes.keySet());
        List<Class<?>> mockingTypes = new ArrayList<Class<?>>();
        for (String key : keys) {
            MockingClass clazz = classes.get(key);
            mockingTypes.add(clazz.clazz);
        }
        return rebuild(mockingTypes.toArray(new Class[0]));
    }

    /**
     * Holds one registered class: its instance count, its annotated fields by name, and one value
     * map per object to create.
     */
    static class MockingClass {
        public final Class<?> clazz;
        public final int n;
        public final Map<String, ClassField> fields;
        /**
         * Index i holds the field values for the i-th created object. Its length is n once any
         * field has been built.
         */
        public final List<Map<String, Object>> instances;

        public MockingClass(Class<?> clazz, int n) {
            this.clazz = clazz;
            this.n = n;
            this.fields = new HashMap<String, ClassField>();
            this.instances = new ArrayList<Map<String, Object>>(n);
        }
    }

    /**
     * Per-field generation state: the annotation settings, the resolved join target and the
     * counter for sequential values.
     */
    static class ClassField {
        public final MockingClass clazz;
        public final Field field;
        public final Class<?> type;
        public final OMocking mocking;
        /**
         * Values already handed out by this field when joinUnique is set.
         */
        public final Set<Object> uniqueJoins = new HashSet<Object>();
        /**
         * Set by rebuild from the annotation's join class and field name. It stays null for plain
         * fields and for joins skipped in lenient mode.
         */
        public ClassField joinTo;
        /**
         * Set only when a lenient join finds no target class. Nothing in this class resets it.
         */
        public boolean ignore = false;
        /**
         * A double so that int, long and decimal sequences share one counter. It advances by 1 per
         * non-null value.
         */
        public double lastNumber = 0;
        public boolean built = false;

        public ClassField(MockingClass clazz, Field field, Class<?> type, OMocking mocking, double idStartFrom) {
            this.clazz = clazz;
            this.field = field;
            this.type = type;
            this.mocking = mocking;
            this.lastNumber = idStartFrom;
        }
    }
}
