package com.sq.voice;

/**
 * voice extractor
 * @param <T>
 */
public interface IExtractor<T> {

    /**
     * extract
     * @param object result
     * @return result
     */
    ExtractResult extract(T object);

}
