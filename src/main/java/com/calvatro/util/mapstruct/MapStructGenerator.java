package com.calvatro.util.mapstruct;

import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.util.ClassUtils;

/**
 * MapStruct 利器工具生成器
 * 通过 BaseMapstruct 通用模型转换工具进行 source => Target 的赋值(对象转换)
 */
public class MapStructGenerator {

    // 存放 通用模型类转换接口 的映射容器
    private final Map<String, BaseMapStruct> mapStructs = Maps.newHashMap();

    /**
     * 默认构造
     */
    public MapStructGenerator() {
        this(null);
    }

    /**
     * 构造
     */
    public MapStructGenerator(Map<String, BaseMapStruct> mappers) {
        if (MapUtils.isNotEmpty(mappers)) {
            mapStructs.putAll(mappers);
        }
    }

    /**
     * 通过 组合Key 筛选最合适的 通用模类转换工具
     */
    private BaseMapStruct getMapper(String sk,String tk) {
        // The key is the two class names joined with no separator, so "a.A" and "b.B" give
        // "a.Ab.B"; registered keys must use this form.
        return mapStructs.get(StringUtils.join(new String[] { sk, tk }));
    }

    /**
     * 通过 組合Key 的单侧信息 找到对应的正向或者反向 通用模类转换工具
     */
    private BaseMapStruct getMapper(String k, boolean inverse) {
        // 取第一个前缀(正向)或后缀(反向)匹配的 Key
        String fk = mapStructs.keySet().stream().filter(key -> inverse
                ? key.endsWith(k) && ClassUtils.isPresent(key.substring(0, key.length() - k.length()), null)
                : key.startsWith(k) && ClassUtils.isPresent(key.substring(k.length()), null)).findFirst().orElse(null);
        // A key matches when the name is its source (or target) part and the rest names a class,
        // so a longer class name that starts with this one does not match. HashMap order is
        // unspecified, so when several keys match, the pick is arbitrary. When nothing matches,
        // the lookup returns null.
        return mapStructs.get(fk);
    }

    /**
     * 注册 通用模型转换接口
     */
    public void registration(String key, BaseMapStruct mapper) {
        // A second registration under the same key replaces the first.
        mapStructs.put(key, mapper);
    }

    /**
     * 模型对象对立转换
     * @param source 源模型
     * @param target 目标模型类型
     * @return 目标模型
     */
    public <T> T map(Object source, Class<T> target) {
        if(null == source) {
            return null;
        }

        String sk = source.getClass().getName();
        String tk = target.getName();

        BaseMapStruct mapper = getMapper(sk, tk);

        if (null != mapper) {
            return (T) mapper.map(source);
        }

        // Falls back to a mapper registered for the opposite direction and runs it in reverse.
        mapper = getMapper(tk, sk);

        if (null != mapper) {
            return (T) mapper.inverseMap(source);
        }

        return null;
    }

    /**
     * 通用模型进行属性赋值
     * @param source 源模型
     * @param target 目标模型
     */
    public Object copy(Object source, Object target) {
        if (null == source || null == target) {
            return null;
        }

        String sk = source.getClass().getName();
        String tk = target.getClass().getName();

        // When both sides have the same class, a mirror copy is needed; it is looked up by key
        // prefix first, then by suffix.
        if (sk.equals(tk)) {
            BaseMapStruct mapper = getMapper(sk, false);
            if (null != mapper) {
                mapper.mirrorCopy(source, target);
                return target;
            }

            mapper = getMapper(sk, true);
            if (null != mapper) {
                mapper.inverseMirrorCopy(source, target);
                return target;
            }

            return null;
        }else {
            BaseMapStruct mapper = getMapper(sk, tk);
            if (null != mapper) {
                mapper.copy(source, target);
                return target;
            }

            mapper = getMapper(tk, sk);
            if (null != mapper) {
                mapper.inverseCopy(source, target);
                return target;
            }

            return null;
        }
    }

    /**
     * 模型集合对象类型转换转换
     * @param sources 源模型集合
     * @param target 目标模型
     * @return 目标模型
     */
    public <T>  List<T> mapList(Collection sources, Class<T> target) {
        if(null == sources || sources.isEmpty()) {
            return null;
        }

        // The mapper is chosen by the first element's class alone, and that element must be
        // non-null. An empty collection gives null, not an empty list.
        String sk = sources.stream().findFirst().get().getClass().getName();
        String tk = target.getName();

        BaseMapStruct mapper = getMapper(sk, tk);

        if (null != mapper) {
            return mapper.mapList(sources);
        }

        mapper = getMapper(tk, sk);

        if (null != mapper) {
            return mapper.inverseMapList(sources);
        }

        return null;
    }
}
