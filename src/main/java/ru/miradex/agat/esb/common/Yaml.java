package ru.miradex.agat.esb.common;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Сериализация и десериализация YAML
 */
public final class Yaml {
    private static ObjectMapper mapper = new ObjectMapper(new YAMLFactory());

    static {
        // Unknown keys are ignored instead of failing, so YAML files may hold fields the model
        // class lacks.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    /**
     * Парсинг YAML
     * @param filePath YAML файл
     * @param classOfT Класс-модель для десериализации YAML
     * @param <T> Модель
     * @return Модель
     * @throws IOException
     */
    public static <T> T parse(String filePath, Class<T> classOfT) throws IOException {
        // Try-with-resources closes the reader even when mapping throws.
        try (BufferedReader reader = Files.newBufferedReader(Paths.get(filePath))) {
            return mapper.readValue(reader, classOfT);
        }
    }

    /**
     * Reads into a generic tree when no model class fits.
     */
    public static JsonNode parseFile(String filePath) throws IOException {
        return mapper.readTree(new File(filePath));
    }
}
